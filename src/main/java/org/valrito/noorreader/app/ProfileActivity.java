/*
 * Shows the signed-in user's account: name, email and mobile, stored credit and its expiry, and
 * subscription plan, status and expiry. onCreate wraps the layout in a LoadingMaster and wires the
 * four buttons to one click listener. It fills credit and subscription from current state and
 * starts an UpdateConfigTask, and later EventBus events re-run updateConfigInfo or
 * updateSubscriptionInfo. Each onResume reloads the account fields, closing the screen when there
 * is no user info, and then requests a sync. Signing out goes through a confirmation dialog and a
 * LogoutTask.
 */
package org.valrito.noorreader.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseActivity;
import unnamed.UserInfo;
import unnamed.DialogHelper;
import unnamed.UpdateConfigTask;
import unnamed.LogoutTask;
import unnamed.NumberFormatter;
import unnamed.DateUtils;
import unnamed.ProfileRetryListener;
import unnamed.ResultCallback;
import unnamed.SubscriptionInfo;
import unnamed.StringUtils;
import unnamed.ToastFactory;
import unnamed.PersianTextUtils;

public class ProfileActivity extends BaseActivity {

    public static final int initialValue = 0;
    public LoadingMaster loadingMaster;
    public TextView emailText;
    public TextView mobileText;
    public View emptyFieldHint;
    public TextView usernameText;
    public TextView balanceText;
    public TextView creditText;
    public TextView subscriptionStatusText;
    public TextView statusHintText;
    public TextView planNameText;
    public TextView expiryText;
    public TextView guestHintText;
    public View subscribeButton;
    public TableLayout subscriptionTable;
    public TableLayout profileTable;

    /**
     * One listener serves all four buttons, branching on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnEdit:
                    // With a token the edit page opens at once; without one but with an account,
                    // the user is authenticated first and the same steps run on success. With
                    // neither, the click does nothing, and a failed authentication is ignored.
                    if (StringUtils.isNotEmpty(INoorAccount.getInstance().getAuthToken())) {
                        INoorAccount account = INoorAccount.getInstance();
                        // The userInfoHasChanged flag is set on the account before the edit page
                        // opens, in both branches.
                        account.accountManager.setUserData(account.currentAccount, "userInfoHasChanged", "true");
                        INoorAccount.getInstance().openAccountPage(ProfileActivity.this, INoorAccount.InoorPage.EditProfile);
                    } else if (INoorAccount.getInstance().currentAccount != null) {
                        INoorAccount.getInstance().authenticate(ProfileActivity.this, INoorAccount.getInstance().currentAccount, new INoorAccount.AuthCallback() {
                            @Override
                            public void onSuccess(Bundle result) {
                                INoorAccount account = INoorAccount.getInstance();
                                account.accountManager.setUserData(account.currentAccount, "userInfoHasChanged", "true");
                                INoorAccount.getInstance().openAccountPage(ProfileActivity.this, INoorAccount.InoorPage.EditProfile);
                            }

                            @Override
                            public void onFailure(Throwable error, String errorMessage) {

                            }
                        });
                    }
                    break;
                case R.id.btnCredit:
                    startActivity(new Intent(ProfileActivity.this,
                            PaymentActivity.class));
                    break;
                case R.id.btnSubscribe:
                    Subscription.getInstance().showPlans(ProfileActivity.this);
                    break;
                case R.id.btnSignOut:
                    logOut();
                    break;
            }
        }
    };


    /**
     * The dialog is dismissed on any button, but only the positive one starts the logout.
     */
    private void logOut() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // On success this screen closes, the library opens and a logged-out toast
                    // shows; on failure the screen stays and the task's error message is toasted.
                    ResultCallback callback = new ResultCallback<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            finish();
                            LibraryActivity.start(ProfileActivity.this);
                            ToastFactory.getInstance().makeToast(ProfileActivity.this, R.string.logged_out_msg).show();
                        }

                        @Override
                        public void onFailure(Throwable error, String errorMessage) {
                            ToastFactory.getInstance().makeTextToast(ProfileActivity.this, errorMessage).show();
                        }
                    };

                    LogoutTask task = new LogoutTask(ProfileActivity.this);
                    // The callback is set before execute so it is in place when the task reports
                    // back.
                    task.callback = callback;
                    task.execute();

                }
            }
        };

        DialogHelper.showConfirmDialog(ProfileActivity.this, R.string.logout_question, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_account);
        // The activity's findViewById calls below reach the profile layout through the
        // LoadingMaster set as content view.
        loadingMaster = new LoadingMaster(this);
        loadingMaster.setContentView(R.layout.activity_profile);
        setContentView(loadingMaster);
        enableParentActivity(true);

        // Registered here and unregistered in onDestroy, so updates arrive for the whole life of
        // the activity.
        EventBus.getDefault().register(eventSubscriber);
        loadingMaster.setOnRetryListener(new ProfileRetryListener(this));

        emailText = (TextView) findViewById(R.id.email);
        emptyFieldHint = findViewById(R.id.empty_hint);
        mobileText = (TextView) findViewById(R.id.mobile);
        usernameText = (TextView) findViewById(R.id.user_name);
        balanceText = (TextView) findViewById(R.id.balance_value);
        creditText = (TextView) findViewById(R.id.credit_value);
        planNameText = (TextView) findViewById(R.id.plan_name);
        expiryText = (TextView) findViewById(R.id.expiry_value);
        statusHintText = (TextView) findViewById(R.id.id_status_hint_text);
        subscriptionTable = (TableLayout) findViewById(R.id.profile_table2);
        profileTable = (TableLayout) findViewById(R.id.profile_table);
        subscriptionStatusText = (TextView) findViewById(R.id.id_title_status);
        guestHintText = (TextView) findViewById(R.id.id_guest_text);

        subscribeButton = findViewById(R.id.btnSubscribe);
        subscribeButton.setOnClickListener(clickListener);
        findViewById(R.id.btnCredit).setOnClickListener(clickListener);
        findViewById(R.id.btnEdit).setOnClickListener(clickListener);
        findViewById(R.id.btnSignOut).setOnClickListener(clickListener);
        findViewById(R.id.id_subscription_note).setVisibility(View.GONE);
        // Credit and subscription are first drawn from current state, then UpdateConfigTask runs;
        // the PaymentEvent subscriber redraws credit whenever that event arrives.
        updateConfigInfo();
        updateSubscriptionInfo();

        new UpdateConfigTask().execute();
    }

    public Object eventSubscriber = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(UpdateConfigTask.PaymentEvent event) {
            updateConfigInfo();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Subscription.StatusChange subscriptionChange) {
            updateSubscriptionInfo();
        }
    };


    @Override
    public void onDestroy() {
        // isRegistered guards the unregister so it runs only when a registration exists.
        if (EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().unregister(eventSubscriber);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so changes made on the edit page show on return; syncUserInfo is
        // then requested with no callback.
        loadAccountInfo();

        INoorAccount.getInstance().syncUserInfo(null);

    }

    public final void loadAccountInfo() {
        UserInfo userInfo = INoorAccount.getInstance().getCurrentUserInfo();

        // Without user info the screen closes rather than showing empty fields.
        if (userInfo == null) {
            finish();
        } else {
            usernameText.setText(userInfo.getUserName());
            emailText.setText(userInfo.getEmail());
            // The hint is shown when the mobile number is empty and hidden when one is present.
            emptyFieldHint.setVisibility(StringUtils.isNotEmpty(userInfo.getMobile()) ? View.GONE : View.VISIBLE);
            mobileText.setText(userInfo.getMobile());
            // showContent is reached only when user info exists.
            loadingMaster.showContent();
        }
    }

    private void updateSubscriptionInfo() {

        TextView statusText = subscriptionStatusText;
        Subscription subInstance = Subscription.getInstance();
        CharSequence charSequence = "";

        // status values in declaration order
        switch (subInstance.currentStatus.ordinal()) {
            // Ordinals 0 and 1 get plain text, 1 with the plan name filled into its format string;
            // 2 and 3 are colored across their full length with the light accent color. Any other
            // ordinal leaves the text empty.
            case 0:
                charSequence = ReaderApp.appContext.getString(R.string.title_status_1);
                break;
            case 1:
                CharSequence text = getString(R.string.title_status_4,
                        Subscription.getInstance().info.getPlanName());
                charSequence = Spannable.Factory.getInstance().newSpannable(text);
                break;
            case 2:
                charSequence = Spannable.Factory.getInstance().newSpannable(getString(R.string.title_status_2));
                ((Spannable) charSequence).setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                        this, R.color.accentColorLight)), 0, ((Spannable) charSequence).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                charSequence = Spannable.Factory.getInstance().newSpannable(getString(R.string.title_status_3));
                ((Spannable) charSequence).setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(this, R.color.accentColorLight)), 0,
                        ((Spannable) charSequence).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                break;
        }
        statusText.setText(charSequence);
        SubscriptionInfo info = Subscription.getInstance().info;
        Subscription.Status status = Subscription.getInstance().currentStatus;

        // Only NOT_SUBSCRIBED hides the plan table; every other status shows the plan name and
        // localized expiry date.
        if (status == Subscription.Status.NOT_SUBSCRIBED) {
            subscriptionTable.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.VISIBLE);

        } else {
            subscriptionTable.setVisibility(View.VISIBLE);
            planNameText.setText(info.getPlanName());

            expiryText.setText(PersianTextUtils.localize(
                            DateUtils.format(info.getExpireDate()), -1));
            // An expired plan keeps the subscribe button, shows the expiry in red and reveals the
            // notes label; otherwise the button is INVISIBLE, which unlike GONE keeps its space in
            // the layout.
            if (status == Subscription.Status.SUBSCRIPTION_EXPIRED) {
                subscribeButton.setVisibility(View.VISIBLE);
                expiryText.setTextColor(Color.RED);
                findViewById(R.id.id_notes_lable).setVisibility(View.VISIBLE);
                statusHintText.setText(R.string.subscription_expired_detail);
            } else {
                subscribeButton.setVisibility(View.INVISIBLE);
                // The color is reset explicitly because this method re-runs on status changes and
                // the view may still be red from an expired state.
                expiryText.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
                findViewById(R.id.id_notes_lable).setVisibility(View.GONE);
                statusHintText.setText(R.string.subscription_details);
            }

        }


    }

    public void updateConfigInfo() {
        // The credit section appears once the credit is non-zero or the expiry date is non-empty;
        // otherwise nothing changes here, so a section shown earlier stays shown.
        if (Configuration.getInstance().getCurrentCredit() != 0
                || !Configuration.getInstance().getCreditExpireDate().equals("")) {

            profileTable.setVisibility(View.VISIBLE);

            guestHintText.setVisibility(View.GONE);

            // creditText receives the localized expiry date string, not an amount.
            creditText.setText(PersianTextUtils.localize(Configuration
                    .getInstance().getCreditExpireDate(), -1));

            // The amount is the stored credit divided by 10, formatted, localized and followed by
            // the toman unit string, with one space between.
            balanceText.setText(String.format("%s %s",
                    PersianTextUtils.localize(
                            NumberFormatter.format(Configuration.getInstance().getCurrentCredit() / 10), -1),
                    getString(R.string.subscription_credit_toman)));

        }
    }

}
