/*
 * Payment screen fragment that shows the stored credit and its expiry date, places a
 * CreditPackageFragment into the packageContentView container, and adds a help link below the
 * description. The credit views are filled from Configuration in onCreateView. They are filled
 * again on every UpdateConfigTask.PaymentEvent, which reaches the inner subscriber object on the
 * main thread between its registration in onCreateView and its removal in onStop. The host
 * activity is stored as the listener in onAttach, and the back image finishes that activity.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorreader.R;

import java.util.List;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Payment screen; its host activity must implement OnPaymentInteractionListener or attaching it
 * fails.
 */
public class WalletPaymentFragment extends Fragment implements View.OnClickListener {

    /**
     * Inner, not static, so it can reach the fragment's activity; each tap builds a new dialog.
     */
    public class LinkSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            new ErrorDialog(WalletPaymentFragment.this.getActivity()).show(WalletPaymentFragment.this.getActivity(), R.string.title_general_description);
        }
    }

    // Refreshes the credit views whenever a payment event arrives
    public Object subscriber = new Object() {
        // Main-thread delivery is needed because UpdateConfigTask posts from a background thread
        // and updateViews touches views.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(UpdateConfigTask.PaymentEvent event) {
            updateViews();
        }
    };
    public List<Product> products;
    /**
     * The three credit views are assigned in onCreateView, and updateViews dereferences them; the
     * subscriber is registered only after they are found.
     */
    public TextView priceView;
    public TextView balanceView;
    public LinearLayout balanceLayout;
    /**
     * The host activity, which onAttach has already checked against the interface.
     */
    public OnPaymentInteractionListener listener;
    /**
     * Fallback used when the "product_type" argument is absent.
     */
    public static final int DEFAULT_CODE = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host check happens on attach, so a host lacking the interface throws before any view is
        // built.
        if (context instanceof OnPaymentInteractionListener) {
            listener = (OnPaymentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnPaymentIntractionListener");
    }

    public final void updateViews() {
        // Credit is integer-divided by 10 before formatting, so any remainder is dropped: 12345
        // shows as 1234.
        priceView.setText(PersianTextUtils.formatValue(NumberFormatter.format(Configuration.getInstance().getCurrentCredit() / 10), -1));
        // Shows the expiry date that UpdateConfigTask stored, which is an empty string when the
        // server sent none.
        balanceView.setText(PersianTextUtils.formatValue(Configuration.getInstance().getCreditExpireDate(), -1));
        // Hides the balance row (8 is GONE, 0 is VISIBLE) when the formatted expiry date comes out
        // empty.
        balanceLayout.setVisibility(StringUtils.isEmpty(balanceView.getText()) ? 8 : 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for a fragment created without a bundle, so every read sits inside
        // this check.
        if (getArguments() != null) {
            // Products come from the "product" argument; without arguments the list stays null.
            this.products = (List) getArguments().getSerializable("product");
            // These reads keep no result and change nothing.
            getArguments().getInt("product_type", DEFAULT_CODE);
            getArguments().getString("order_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager attaches the returned view to
        // container.
        View view = inflater.inflate(R.layout.f_payment, container, false);
        balanceView = (TextView) view.findViewById(R.id.balance);
        priceView = (TextView) view.findViewById(R.id.price);
        balanceLayout = (LinearLayout) view.findViewById(R.id.layout_balance);
        TextView linkView = (TextView) view.findViewById(R.id.link);
        View contentView = view.findViewById(R.id.contentView);
        android.view.ViewGroup.LayoutParams params = contentView.getLayoutParams();
        Context context = getActivity();

        // getActivity serves as the context here; it is non-null because onCreateView runs only
        // while the fragment is attached.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Fills size with the display width and height in pixels.
        display.getSize(size);

        // Content width: screen width minus one action bar height, at most six action bar heights
        int width = size.x;
        Resources resources = context.getResources();
        int abHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        // Example: a width of 1080 and a bar height of 168 px give min(912, 1008) = 912, while a
        // width of 2560 gives min(2392, 1008) = 1008.
        params.width = Math.min(width - abHeight, abHeight * 6);
        // The three credit views are found above, so refreshing here cannot hit null fields.
        updateViews();
        CreditPackageFragment creditPackageFragment = new CreditPackageFragment();
        // Uses the manager that holds this fragment, not a child manager, so the package list is a
        // sibling of this fragment.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Puts the credit package list in its container each time the view is created.
        ft.replace(R.id.packageContentView, creditPackageFragment);
        // commit is asynchronous, so the package fragment is added after this method returns.
        ft.commit();
        String string = getString(R.string.text_description);
        SpannableStringBuilder ssb = new SpannableStringBuilder(string);
        String linkTitle = getString(R.string.button_help);
        // The span starts where the help title begins, so the description text itself does not
        // respond to clicks.
        int lenBefore = ssb.length();
        // With a 20-character description and a 4-character title, the span runs from 20 to 26.
        String txt = MessageBuilder.newBuilderOf("  ").append(linkTitle).toString();
        ssb.append((CharSequence) txt);
        // Span covers the two spaces and the help title appended after the description.
        ssb.setSpan(new LinkSpan(), lenBefore, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkView.setText(ssb);
        // Without a link movement method the clickable span does not receive taps.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.imageBack).setOnClickListener(this);
        // Registration happens in onCreateView while unregistering happens in onStop, so the two
        // are not paired one to one.
        EventBus.getDefault().register(subscriber);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a subscriber that is not registered can throw; the exception is
            // swallowed.
            EventBus.getDefault().unregister(subscriber);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The link text is handled by LinkSpan; only the back image gets this listener here.
        switch (v.getId()) {
            case R.id.link:
                // Builds the same dialog that LinkSpan shows, using the activity both to construct
                // it and to show it.
                ErrorDialog dialog = new ErrorDialog(getActivity());
                dialog.show(getActivity(), R.string.title_general_description);
                break;
            case R.id.imageBack:
                // Finishes the host activity rather than popping this fragment, so the whole
                // payment screen closes.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale after a configuration change.
        ReaderApp.applyLocale(getActivity());
    }

    /**
     * Has no methods; onAttach only checks that the host implements it.
     */
    public interface OnPaymentInteractionListener {
    }
}
