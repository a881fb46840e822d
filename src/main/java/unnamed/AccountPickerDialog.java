/*
 * The constructor reads the device's accounts once. onCreate turns them into list rows in the same
 * order, adds the add-account row at the end and sets the list as the dialog's view. A tap
 * dismisses the dialog and hands the listener either the chosen Account or null for the last row.
 */
package unnamed;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;

/**
 * Lists the app's accounts on this device to sign in with, and a last row to add an account.
 */
public class AccountPickerDialog extends AlertDialog {
    public final AccountPickerListener listener;
    public final Account[] accounts;

    public AccountPickerDialog(Activity activity, AccountPickerListener listener) {
        super(activity);
        this.listener = listener;
        // Read once here, so the rows and the index lookup in the click handler use the same array
        // even if the accounts change while the dialog is open.
        this.accounts = INoorAccount.getInstance().getAccounts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        for (Account account : accounts) {
            rows.add(account.name);
        }
        rows.add(getContext().getString(R.string.add_account));
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                dismiss();
                // Rows match accounts by index, and the extra last row has index accounts.length,
                // which maps to null: with two accounts, position 2 gives null.
                listener.onAccountPicked(position < accounts.length ? accounts[position] : null);
            }
        });
        setTitle(R.string.choose_account);
        setView(list);
        // The title and view are set before super.onCreate, which builds the dialog from them.
        super.onCreate(savedInstanceState);
    }
}
