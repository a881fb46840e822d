/*
 * Inflates the home header and sets its title view from the account singleton at construction
 * time. A signed-in account gets a greeting with its user name that opens the profile. Otherwise
 * the text asks the user to sign in, and a tap starts the login. The account state is read only
 * once, so a later sign-in or sign-out shows only when the view is built again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ProfileActivity;

/**
 * The top of the home screen: greets the signed-in account, whose greeting opens the profile, or
 * offers to sign in.
 */
public class HomeHeaderView extends LinearLayout {
    public final TextView greetingView;

    public HomeHeaderView(final Context context) {
        super(context);
        inflate(context, R.layout.view_home_header, this);
        greetingView = findViewById(R.id.title);
        final INoorAccount account = INoorAccount.getInstance();
        if (account.isLoggedIn()) {
            greetingView.setText(context.getString(R.string.home_greeting, account.userName));
            greetingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ProfileActivity.class));
                }
            });
        } else {
            greetingView.setText(R.string.home_sign_in);
            greetingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    account.requireLogin(context);
                }
            });
        }
    }
}
