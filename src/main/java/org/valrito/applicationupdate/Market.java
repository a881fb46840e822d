package org.valrito.applicationupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import org.valrito.noorreader.R;

import unnamed.ArrayUtil;
import unnamed.MessageBuilder;

/**
 * The constants double as Gson values: the SerializedName on each constant is the string expected
 * in update JSON, so "myket" reads as MYKET. Being an enum, a constant can also travel as a
 * serializable intent extra.
 */
public enum Market
{
    @SerializedName("google_play")
    GOOGLE_PLAY,
    @SerializedName("bazaar")
    BAZAAR,
    @SerializedName("myket")
    MYKET
    ;

    /**
     * Reverse of getPackage, compared without case. Returns null for any package that is not one
     * of the three stores, which the chooser builders use to drop other handlers.
     */
    public static Market fromPackage(String packageName)
    {
        for(Market market: Market.values())
        {
            if(market.getPackage().equalsIgnoreCase(packageName))
            {
                return market;
            }
        }
        return null;
    }

    private Intent getApplicationIntent(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MessageBuilder
                .newBuilderOf("market://details?id=") //$NON-NLS-1$
                .append(context.getPackageName())
                .toString()))
                .setPackage(getPackage());
        return intent;
    }

    private Intent getCommentIntent(Context context)
    {
        switch(this)
        {
            case GOOGLE_PLAY:
                return new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(MessageBuilder
                                .newBuilderOf("market://details?id=") //$NON-NLS-1$
                                .append(context.getPackageName())
                                .toString()))
                        .setPackage(getPackage());

            case BAZAAR:
                return new Intent(Intent.ACTION_EDIT)
                        .setData(Uri.parse(MessageBuilder
                                .newBuilderOf("bazaar://details?id=") //$NON-NLS-1$
                                .append(context.getPackageName())
                                .toString()))
                        .setPackage(getPackage());

            case MYKET:
                return new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(MessageBuilder
                                .newBuilderOf("myket://comment?id=") //$NON-NLS-1$
                                .append(context.getPackageName())
                                .toString()))
                        .setPackage(getPackage());
        }
        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * exception is the not-found answer.
     */
    private static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch(PackageManager.NameNotFoundException nameNotFoundException)
        {
            return false;
        }
    }

    /**
     * Offers every activity that can view url, except this app's own, in a chooser titled "Open
     * with". If no other handler exists or the chooser start throws, the bare intent is started
     * instead, and an exception from that last start reaches the caller.
     */
    public static void openWebPage(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if(!resolveInfos.isEmpty())
        {
            List<Intent> intentList = new ArrayList<>();
            for(ResolveInfo info : resolveInfos)
            {
                String packageName = info.activityInfo.packageName;
                // Skipping this app keeps the chooser from sending the link back into it.
                if(packageName.equals(context.getPackageName())) continue;
                Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url))
                        .setPackage(packageName)
                        .setClassName(packageName, info.activityInfo.name);
                // LabeledIntent carries the handler's own label and icon into the chooser row.
                intentList.add(new LabeledIntent(marketIntent, packageName, info.loadLabel(packageManager), info.icon));
            }
            if(intentList.size() > 0)
            {
                try
                {
                    // createChooser takes one target, so the removed first entry becomes it and
                    // the rest go in EXTRA_INITIAL_INTENTS; with three handlers, the chooser still
                    // lists all three.
                    Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Open with");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
                    context.startActivity(chooserIntent);
                    return;
                }
                catch(Exception exception){}
            }
        }
        context.startActivity(intent);
    }

    public Drawable getIcon(Context context)
    {
        switch(this)
        {
            case GOOGLE_PLAY:
                return ContextCompat.getDrawable(context, R.drawable.market_google_play);
            case BAZAAR:
                return ContextCompat.getDrawable(context, R.drawable.market_bazaar);
            case MYKET:
                return ContextCompat.getDrawable(context, R.drawable.market_myket);
        }
        return null;
    }

    public String getPackage()
    {
        switch(this)
        {
            case GOOGLE_PLAY:
                return "com.android.vending";
            case BAZAAR:
                return "com.farsitel.bazaar";
            case MYKET:
                return "ir.mservices.market";
        }
        return "";
    }

    public String getTitle(Context context)
    {
        switch(this)
        {
            case GOOGLE_PLAY:
                return context.getString(R.string.google_play);
            case BAZAAR:
                return context.getString(R.string.bazaar);
            case MYKET:
                return context.getString(R.string.myket);
        }
        return "";
    }

    /**
     * Google Play counts as available only when the installed-package list, fetched with
     * GET_UNINSTALLED_PACKAGES, has one named com.google.market. The other stores are checked by
     * their own package through isPackageInstalled.
     */
    public boolean isAvailable(Context context)
    {
        switch(this)
        {
            case GOOGLE_PLAY:
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                for(PackageInfo packageInfo : packages)
                {
                    if(packageInfo.packageName.equals("com.google.market"))
                    {
                        return true;
                    }
                }
                return false;
        }
        return isPackageInstalled(context, getPackage());
    }

    /**
     * Tries the store's deep link first. If starting it throws, the same page opens as an https
     * URL on the store's website with no package set, so any browser can handle it. Exceptions
     * from that second start are not caught.
     */
    public void openApplicationPage(Context context)
    {
        try
        {
            context.startActivity(getApplicationIntent(context));
        }
        catch(Exception exception)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            switch(this)
            {
                case GOOGLE_PLAY:
                    intent.setData(Uri.parse(MessageBuilder
                            .newBuilderOf("https://play.google.com/store/apps/details?id=") //$NON-NLS-1$
                            .append(context.getPackageName())
                            .toString()));
                    break;
                case BAZAAR:
                    intent.setData(Uri.parse(MessageBuilder
                            .newBuilderOf("https://cafebazaar.ir/app/") //$NON-NLS-1$
                            .append(context.getPackageName())
                            .toString()));
                    break;
                case MYKET:
                    intent.setData(Uri.parse(MessageBuilder
                            .newBuilderOf("https://myket.ir/app/") //$NON-NLS-1$
                            .append(context.getPackageName())
                            .toString()));
                    break;
            }
            context.startActivity(intent);
        }
    }

    /**
     * Reports false instead of throwing when the store's comment link cannot be started.
     */
    public boolean openCommentPage(Context context)
    {
        try
        {
            context.startActivity(getCommentIntent(context));
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    /**
     * Works like the static openApplicationPage but with comment links: only resolved activities
     * whose store is in markets are offered, each with its store-specific comment intent bound to
     * the exact activity. Returns true only when the chooser starts, and false for an empty
     * markets, no match or a failed start.
     */
    private static boolean openCommentPage(Context context, Market... markets)
    {
        if(markets.length > 0)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(MessageBuilder.newBuilderOf("market://details?id=")
                            .append(context.getPackageName())
                            .toString()));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            List<Intent> intentList = new ArrayList<>();
            if(!resolveInfos.isEmpty())
            {
                for(ResolveInfo info : resolveInfos)
                {
                    String packageName = info.activityInfo.packageName;
                    Market market = fromPackage(packageName);
                    if(market != null && ArrayUtil.contains(markets, market))
                    {
                        Intent marketIntent = market.getCommentIntent(context);
                        if(marketIntent != null)
                        {
                            marketIntent.setClassName(packageName, info.activityInfo.name);
                            intentList.add(new LabeledIntent(marketIntent, packageName, info.loadLabel(packageManager), info.icon));
                        }
                    }
                }
            }
            if(intentList.size() > 0)
            {
                try
                {
                    Intent chooserIntent = Intent.createChooser(intentList.remove(0), context.getString(R.string.chooseStoreApp));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
                    context.startActivity(chooserIntent);
                    return true;
                }
                catch(Exception exception)
                {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Shows a chooser of installed stores from markets that can open this app's details page. With
     * none found, or if the chooser start fails, it opens Google Play's page when that is listed,
     * otherwise the page of markets[0]. Null or empty markets does nothing. Example: with markets
     * {BAZAAR, MYKET} and neither installed, the list stays empty and BAZAAR's openApplicationPage
     * runs, reaching its website when the deep link fails.
     */
    public static void openApplicationPage(Context context, Market... markets)
    {
        if(markets == null || markets.length <= 0)
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(MessageBuilder.newBuilderOf("market://details?id=")
                        .append(context.getPackageName())
                        .toString()));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        List<Intent> intentList = new ArrayList<>();
        if(!resolveInfos.isEmpty())
        {
            for(ResolveInfo info : resolveInfos)
            {
                String packageName = info.activityInfo.packageName;
                Market market = fromPackage(packageName);
                if(market != null && ArrayUtil.contains(markets, market))
                {
                    Intent marketIntent = market.getApplicationIntent(context);
                    if(marketIntent != null)
                    {
                        // Binding to the resolved activity class makes the chooser entry launch
                        // exactly the activity the query found.
                        marketIntent.setClassName(packageName, info.activityInfo.name);
                        intentList.add(new LabeledIntent(marketIntent, packageName, info.loadLabel(packageManager), info.icon));
                    }
                }
            }
        }
        if(intentList.size() > 0)
        {
            try
            {
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), context.getString(R.string.chooseStoreApp));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
                context.startActivity(chooserIntent);
                return;
            }
            catch(Exception exception){}
        }
        if(ArrayUtil.contains(markets, GOOGLE_PLAY))
        {
            GOOGLE_PLAY.openApplicationPage(context);
        }
        else
        {
            markets[0].openApplicationPage(context);
        }
    }
}
