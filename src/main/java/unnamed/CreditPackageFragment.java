/*
 * Shows the store's credit packages in a vertical list and reports the package the user taps to
 * the hosting activity. onAttach requires the host to implement OnPaymentInteractionListener, and
 * onCreate reads an optional "product" argument. onCreateView installs ProductAdapter as the row
 * factory and ProductLoader as the data source. ProductLoader fetches every package from the sales
 * API and, when a product was given, keeps only packages that, added to the user's current credit,
 * reach the product's price. ProductViewHolder draws each row and stores its package in the row's
 * tag, which the shared click listener reads back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.HashMap;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;

public class CreditPackageFragment extends GeneralDynamicFragment<CreditPackageFragment.ProductViewHolder, CreditPackage> {
    /**
     * Set in onAttach from the host context and cleared in onDetach, so clicks arriving while it
     * is null are ignored.
     */
    public OnPaymentInteractionListener listener;
    /**
     * Read from the arguments in onCreate; when null, ProductLoader returns the package list
     * unfiltered.
     */
    public Product product;

    public CreditPackageFragment() {
        tag = "CreditPackageFragment";
    }

    public interface OnPaymentInteractionListener {
        void onProductSelected(Product product);
    }

    public class ProductAdapter implements ViewFactory {
        /**
         * One listener is shared by every row; the package comes from the tag that bind sets, so a
         * row with no tag does nothing.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditPackage p = (CreditPackage) v.getTag();
                if (p != null) {
                    OnPaymentInteractionListener l = CreditPackageFragment.this.listener;
                    if (l != null) {
                        // The CreditPackage is handed over as a Product, so the host receives the
                        // tapped package itself.
                        l.onProductSelected(p);
                    }
                }
            }
        };

        public ProductAdapter() {
        }

        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.credit_package_item, parent, false);
            ProductViewHolder holder = new ProductViewHolder(v);
            // The click listener is attached once per inflated view, and recycled holders keep it.
            v.setOnClickListener(this.clickListener);
            return holder;
        }
    }

    public static class ProductViewHolder extends BaseViewHolder<CreditPackage> {
        public TextView titleView;
        public ImageView imageView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void bind(CreditPackage data) {
            CreditPackage p = data;
            if (p != null) {
                // The title is formatted by PersianTextUtils and then passed to setTextOrHide.
                ViewUtils.setTextOrHide(this.titleView, PersianTextUtils.format(p.getTitle(), -1), 4);
                // The package image arrives as a Base64-encoded bitmap
                byte[] decodedImage = Base64.decode(p.getImage(), 0);
                Bitmap bmp = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
                ImageView imageView = this.imageView;
                if (imageView != null && bmp != null) {
                    try {
                        imageView.setImageBitmap(bmp);
                    } catch (Exception e) {
                        this.imageView.setImageBitmap(null);
                    }
                }
                // The package is stored on the row so that clickListener can find it.
                this.itemView.setTag(p);
            }
        }
    }

    public class ProductLoader extends AsyncLoader<CreditPackage> {
        public ProductLoader(Context context) {
            super(context);
            // Integer.MAX_VALUE puts no cap on the number of items; loadPage ignores offset and
            // pageSize and returns the whole list on each call.
            this.maxCount = Integer.MAX_VALUE;
        }

        @Override
        public LoaderResult<CreditPackage> loadPage(int offset, int pageSize) {
            StoreService storeService = StoreService.getInstance();
            storeService.hasSession();
            HashMap<String, Object> parameters = new HashMap<>(6);
            parameters.put("ClientId", storeService.clientId);
            parameters.put("ClientSecret", storeService.clientSecret);
            // The request carries the client id and secret held by StoreService and runs
            // synchronously on the loader's thread.
            ListResult<CreditPackage> result = storeService.executeList(storeService.salesApi.getCreditPackages(parameters));
            if (CreditPackageFragment.this.product != null) {
                int currentCredit = Configuration.getInstance().getCurrentCredit();
                // Drop packages that together with the current credit cannot cover the product's price
                for (int i = 0; i < ((List) result.items).size(); i++) {
                    if (((CreditPackage) ((List) result.items).get(i)).getCredit() + currentCredit < CreditPackageFragment.this.product.getPrice()) {
                        ((List) result.items).remove(i);
                        i--;
                    }
                }
            }
            return result;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast with a RuntimeException instead
        // of leaving clicks unreported.
        if (context instanceof OnPaymentInteractionListener) {
            this.listener = (OnPaymentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnPaymentIntractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            this.product = (Product) extras.getSerializable("product");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Orientation 1 is vertical and is not reversed; a background of -1 is opaque white.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        this.recyclerView.setBackgroundColor(-1);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        // The divider drawable is required; a missing resource stops view creation here.
        if (dividerDrawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        dividerItemDecoration.setDrawable(dividerDrawable);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        ProductAdapter productAdapter = new ProductAdapter();
        this.viewFactory = productAdapter;
        // The base class may already have built its adapter in super.onCreateView, so that adapter
        // also gets the new factory.
        if (this.adapter != null) {
            this.adapter.viewFactory = productAdapter;
        }
        // The loader is set last, after the factory is in place, so the first rows are built by
        // ProductAdapter.
        setDataLoader(new ProductLoader(getActivity()));
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
