/*
 * Fills a container view with one clickable row for each non-empty social link of an exhibitor,
 * then opens the clicked link. Construction calls populate at once, so the rows exist as soon as
 * the object does. Each row carries its LinkViewHolder as the view tag, and onClick reads it back.
 * onClick logs the click and then tries a dedicated app route (an Instagram username, a Twitter
 * screen name or a Facebook page id pulled from the link). If no route applies or a route throws,
 * the plain link is opened through IntentTools. The context is held weakly, so clicks after it is
 * collected open nothing.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.IntentTools;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExhibitorLinksSemiAdapter implements View.OnClickListener {

    /**
     * The extracted username is appended to this prefix, and the resulting intent is limited to
     * INSTAGRAM_PKG.
     */
    public static final String INSTAGRAM_USER_URL = "http://instagram.com/_u/";
    public static final String INSTAGRAM_PKG = "com.instagram.android";
    /**
     * Every use calls get() and checks for null, because the held context may already be gone.
     */
    private WeakReference<Context> mContext;

    private ViewGroup mRoot;
    private LayoutInflater mInflater;
    private Exhibitor mExhibitor;

    /**
     * Same as the constructor; the links are loaded because the constructor calls populate.
     */
    public static ExhibitorLinksSemiAdapter creteAndLodLinks(ViewGroup root, Context context,
                                                             Exhibitor exhibitor) {
        return new ExhibitorLinksSemiAdapter(root, context, exhibitor);
    }

    public ExhibitorLinksSemiAdapter(ViewGroup root, Context context,
                                     Exhibitor exhibitor) {
        mRoot = root;
        mContext = new WeakReference<Context>(context);
        mExhibitor = exhibitor;
        mInflater = LayoutInflater.from(context);
        populate();
    }

    /**
     * Clears the root and adds rows in a fixed order: Facebook, YouTube, Twitter, Instagram,
     * LinkedIn, skipping empty links. The root is made visible only when hasLinks() is true;
     * otherwise it is left empty with its visibility unchanged. Calling it again rebuilds the
     * rows.
     */
    public void populate() {
        if ((mRoot != null) && (mExhibitor != null)) {
            if (mInflater != null) {
                mRoot.removeAllViews();
                if (mExhibitor.hasLinks()) {
                    addLink(mExhibitor.facebook, AdfairsTracker.LinkType.FACEBOOK);
                    addLink(mExhibitor.youtube, AdfairsTracker.LinkType.YOUTUBE);
                    addLink(mExhibitor.twitter, AdfairsTracker.LinkType.TWITTER);
                    addLink(mExhibitor.instagram, AdfairsTracker.LinkType.INSTAGRAM);
                    addLink(mExhibitor.linkedin, AdfairsTracker.LinkType.LINKEDIN);
                    mRoot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected class LinkViewHolder {

        @InjectView(R.id.social_title)
        TextView socialName;
        @InjectView(R.id.social_link_tv)
        TextView socialLink;


        AdfairsTracker.LinkType type;
        String link;

        /**
         * ButterKnife.inject has to run first, because socialName is null until the injector fills
         * it.
         */
        public LinkViewHolder(View view, AdfairsTracker.LinkType t, String l) {
            ButterKnife.inject(this, view);
            type = t;
            link = l;
            socialName.setText(t.getName());
        }
    }

    private void addView(String link, AdfairsTracker.LinkType type) {
        if (mInflater != null) {
            // Inflating with the root as parent but without attaching gives the row the root's
            // layout params; the row is then added explicitly below.
            View view = mInflater.inflate(R.layout.exhibitor_link_item_layout, mRoot, false);
            LinkViewHolder holder = new LinkViewHolder(view, type, link);
            view.setOnClickListener(this);
            // onClick casts the tag straight to LinkViewHolder, so every view given this listener
            // must carry one.
            view.setTag(holder);
            mRoot.addView(view);
        }
    }

    private void startSimpleFromLink(String link) {
        Context context = mContext.get();
        if (context != null && mInflater != null) {
            IntentTools.startUrlIntent(context, link);
        }
    }

    private void addLink(String link, AdfairsTracker.LinkType type) {
        // A null or empty link adds no row; for example, an exhibitor with only a Twitter link
        // gets a single row.
        if (!TextUtils.isEmpty(link)) {
            addView(link, type);
        }
    }

    @Override
    public void onClick(View v) {
        LinkViewHolder holder = (LinkViewHolder) v.getTag();
        String link = holder.link;
        // The click is logged before the context is checked, so it is recorded even when nothing
        // can be opened.
        AdfairsTracker.getInstance().exhibitorLinkOpened(mExhibitor.fairID, mExhibitor.exhibitorID, holder.type);
        final Context context = mContext.get();
        if (context != null) {
            // An exception from any app route falls back to the plain link, e.g. an
            // ActivityNotFoundException when no installed activity handles the targeted intent.
            try {


                switch (holder.type) {
                    case INSTAGRAM:
                        // A blank username means no Instagram route applies, so the plain link
                        // opens instead.
                        String username = AppUtils.getInstagramUserFromLink(link);
                        if (!TextUtils.isEmpty(username)) {
                            Intent intentAiguilleur = new Intent("android.intent.action.VIEW",
                                    Uri.parse(INSTAGRAM_USER_URL + username));
                            // Limiting the intent to this package makes startActivity throw when
                            // no matching activity exists in it, and the outer catch then opens
                            // the plain link.
                            intentAiguilleur.setPackage(INSTAGRAM_PKG);
                            context.startActivity(intentAiguilleur);
                        } else startSimpleFromLink(link);
                        break;
                    case TWITTER:
                        String userNameTwitter = AppUtils.getTwitterUserFromLink(link);
                        if (userNameTwitter != null && !userNameTwitter.isEmpty())
                            context.startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("twitter://user?screen_name=" + userNameTwitter)));
                        else startSimpleFromLink(link);
                        break;
                    case FACEBOOK:
                        PackageInfo fbPackageInfo = null;
                        try {
                            // getPackageInfo throws when the package is not installed; the catch
                            // leaves fbPackageInfo null, which selects the plain link below.
                            fbPackageInfo = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String fUser = AppUtils.getFacebookUserFromLink(link);
                        // The app route is taken only when the app is installed, enabled and a
                        // page id could be pulled from the link; otherwise the plain link opens.
                        if ((fbPackageInfo == null) || (!fbPackageInfo.applicationInfo.enabled) || TextUtils.isEmpty(fUser)) {
                            startSimpleFromLink(link);
                        } else {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("fb://page/" + fUser));
                            context.startActivity(facebookIntent);
                        }
                        break;
                    case YOUTUBE:
                        // The raw link goes straight to ACTION_VIEW with no username extraction.
                        Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        context.startActivity(j);
                        break;
                    default:
                        startSimpleFromLink(link);
                        break;
                }
            } catch (Exception e) {
                startSimpleFromLink(link);
            }
        }

    }


    private void openWithInstagramApp(Context ctx) {
        Intent intentAiguilleur;
        try {
            ctx.getPackageManager()
                    .getPackageInfo(INSTAGRAM_PKG, 0);

            //If Instagram app IS installed, go directly to the instagram app
            intentAiguilleur = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("http://instagram.com/_u/USER"));

        } catch (Exception e) {
            //If Instagram app IS NOT installed, go to website
            intentAiguilleur = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://instagram.com/USER"));
        }

        ctx.startActivity(intentAiguilleur);
    }


    /**
     * Queries activities that can handle the intent with MATCH_DEFAULT_ONLY, and returns true when
     * at least one is found.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
