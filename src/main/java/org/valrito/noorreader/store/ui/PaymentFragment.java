/*
 * Shows the price and current balance from a CreditInfo and lets the user pay from the wallet, pay
 * directly, or cancel. The credit info, order list, product type and title are read from the
 * arguments bundle in onCreate. Each payment button passes them unchanged to the host activity,
 * which must implement OnPaymentInteractionListener.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.CreditInfo;
import unnamed.NumberFormatter;
import unnamed.OrderItem;
import unnamed.PersianTextUtils;

public class PaymentFragment extends Fragment implements View.OnClickListener {

    /**
     * Sent back to the host and also stored in intents as an enum extra; Java serializes enums by
     * name, so renaming a value changes what readers of that extra receive.
     */
    public enum PaymentType {
        DIRECT_PAYMENT,
        WALLET_PAYMENT
    }

    public CreditInfo creditInfo;


    public OnPaymentInteractionListener listener;

    public TextView priceText, balanceText;
    public Button walletButton, directButton, cancelButton;

    public ArrayList<OrderItem> productList;
    public int productType;
    public String orderTitle;
    /**
     * Callbacks the host implements; startPayment receives the fragment's stored order data as is.
     */
    public interface OnPaymentInteractionListener {
        void startPayment(PaymentType paymentType, List<OrderItem> products, int productType, String orderTitle);
        void onCancel();

    }

    public PaymentFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException, so
        // this fragment can only live in such an activity.
        if (context instanceof OnPaymentInteractionListener) {
            listener = (OnPaymentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPaymentIntractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle= this.getArguments();
        // Without arguments every field stays null or 0. creditInfo must be supplied, since
        // onCreateView reads it unconditionally.
        if(bundle != null){
            creditInfo = (CreditInfo) bundle.getSerializable("order_credit_info");
            productList = (ArrayList<OrderItem>) bundle.getSerializable("order_list");
            orderTitle = bundle.getString("order_title");
            productType = bundle.getInt("product_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        ReaderApp.applyLocale(getActivity());

        cancelButton = view.findViewById(R.id.cancel_button);
        priceText = view.findViewById(R.id.text_price);
        balanceText = view.findViewById(R.id.text_balance);
        walletButton = view.findViewById(R.id.pay_wallet_button);
        directButton = view.findViewById(R.id.pay_direct_button);

        // Price and balance are integer-divided by 10 before formatting, so 125000 shows as 12500
        // and 125009 also shows as 12500.
        priceText.setText(String.format("%s%s %s", getString(R.string.payment_price), PersianTextUtils.formatNumber(NumberFormatter.format((creditInfo.getPrice() / 10)), -1), getString(R.string.currency)));
        balanceText.setText(String.format("%s%s %s", getString(R.string.payment_balance), PersianTextUtils.formatNumber(NumberFormatter.format((creditInfo.getBalance() / 10)), -1), getString(R.string.currency)));


        cancelButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        directButton.setOnClickListener(this);

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. onClick checks for null, so clicks after detach do nothing.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one callback; the two payment buttons differ only in the PaymentType
        // they pass.
        switch (v.getId()) {
            case R.id.cancel_button:
                if (listener != null)
                    listener.onCancel();
                break;

            case R.id.pay_wallet_button:
                if (listener != null)
                    listener.startPayment(PaymentType.WALLET_PAYMENT, productList, productType, orderTitle);
                break;

            case R.id.pay_direct_button:
                if (listener != null)
                    listener.startPayment(PaymentType.DIRECT_PAYMENT, productList, productType, orderTitle);
                break;
        }
    }
}
