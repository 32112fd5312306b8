package de.priritro.android.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirinix.geocampaignframework.GCFManager;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.HistoryActivity;
import de.priritro.android.activity.NotificationsActivity;
import de.priritro.android.activity.ScanActivity;
import de.priritro.android.activity.SearchActivity;
import de.priritro.android.activity.SettingsActivity;
import de.priritro.android.tracking.AgofSingleton;
import de.priritro.android.webview.ResultViewActivity;
import de.priritro.android.webview.ThirdPartyWebviewActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Handles callback URLs
 */
@SuppressWarnings("PMD.TooManyMethods")
public final class CallbackHelper {

    private static final List<String> WHITELISTED_EXTERNAL_COMMANDS = Arrays.asList(
            "product_detail"
    );
    private final Toast mToast;

    /**
     * Held weakly so the helper does not keep an activity alive. Methods that read it must handle
     * null.
     */
    private final WeakReference<Context> mContextWeakReference;

    /**
     * Set by the first upload_media request so that later requests do not start another image
     * picker while it stays true.
     */
    private boolean mUploadingFoto;

    public CallbackHelper(Context context){
        mUploadingFoto = false;
        mContextWeakReference = new WeakReference<>(context);
        // The application object must be Marktjagd, otherwise this cast throws ClassCastException.
        Marktjagd application = (Marktjagd) context.getApplicationContext();
        mToast = application.getToast();
    }

    public static boolean isCallback(@Nullable final String url){
        // String.matches must match the whole string, so these patterns only accept URLs that
        // begin with one of the two prefixes.
        return url != null && (url.matches("cim:///.*") || url.matches("priritro:///.*"));
    }

    public static boolean isExternalCallback(final String url){
        return url != null && url.matches("priritro:///.*");
    }

    public static String decodeExternalCommand(final String url){
        String decodedUrl = "";
        // replace removes every occurrence of the prefix, not only the leading one.
        String encodedUrl = url.replace("priritro:///", "");
        try{
            decodedUrl = URLDecoder.decode(encodedUrl, "UTF-8");
        } catch(final UnsupportedEncodingException e){
            Timber.w(e, "Error decoding URL");
        }
        return decodedUrl;
    }

    public boolean isWhitelistedCommand(final String decodedUrl){
        boolean isWhitelisted = false;
        // The decoded text must itself be a callback URL, otherwise it is rejected before the
        // command is checked.
        if(isCallback(decodedUrl)){
            String cmd = "";
            final Uri uri = Uri.parse(decodedUrl);
            try{
                // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs. cmd
                // then stays empty, or it is null when the parameter is absent, and neither value
                // is in the list.
                cmd = uri.getQueryParameter("cmd");
            } catch(final UnsupportedOperationException e){
                Timber.w(e, "Error retrieving query parameter");
            }
            if(WHITELISTED_EXTERNAL_COMMANDS.contains(cmd)){
                isWhitelisted = true;
            }
        }
        return isWhitelisted;
    }

    @SuppressWarnings({
            "ConstantConditions",
            "OverlyLongMethod"
    })
    @Nullable
    public Intent processRequest(String url){
        Context context = mContextWeakReference.get();
        if(context == null){
            // With the context gone, no Intent can be built and the request is dropped.
            return null;
        } else if(isExternalCallback(url)){
            // This is a new external callback
            url = decodeExternalCommand(url);
            if(isWhitelistedCommand(url)){
                return processRequest(url);
            }
        } else if(isCallback(url)){
            // This is a callback, do internal stuff now
            Intent resultValue = null;
            final Uri uri = Uri.parse(url);
            final String cmd = uri.getQueryParameter("cmd");
            if(cmd == null){
                return null;
            }

            if(cmd.equals("scan")){
                // Without camera permission no Intent is returned. The permission is requested
                // only when the context is an Activity, otherwise the request simply yields null.
                if(!Utils.hasCameraPermission(context)){
                    if(context instanceof Activity){
                        Utils.requestCameraPermissionForScan((Activity) context);
                    }
                } else{
                    resultValue = new Intent(context, ScanActivity.class);
                }
            } else if(cmd.equals("product_detail")){
                final String pi = uri.getQueryParameter("pi");
                final String source = uri.getQueryParameter("source");
                // An empty or missing "pi" yields no Intent. "source" may be null and is passed
                // through to getSearchUrl.
                if(!TextUtils.isEmpty(pi)){
                    // The activity's class name is used as an Intent action rather than as an
                    // explicit component.
                    resultValue = new Intent(ResultViewActivity.class.getName());
                    resultValue.putExtra("de.priritro.android.SearchUrl",
                            AppSettings.getInstance().getSearchUrl(pi, source));
                }
            } else if(cmd.equals("notifications")){
                resultValue = new Intent(context, NotificationsActivity.class);
            } else if(cmd.equals("history")){
                resultValue = new Intent(context, HistoryActivity.class);
            } else if(cmd.equals("settings")){
                resultValue = new Intent(context, SettingsActivity.class);
            } else if(cmd.equals("search")){
                resultValue = new Intent(context, SearchActivity.class);
            } else if(cmd.equals("reloadBeaconDefinitions")){
                // This command and the opt-out, opt-in, alert and agof_opt_out commands act
                // immediately and leave resultValue null.
                GCFManager.getInstanceForApplication(context).checkForUpdates("callback");
            } else if(cmd.equals("showBeaconDebug")){
                resultValue = new Intent();
                // Names the class by string, so no direct reference to that class is needed.
                resultValue.setClassName(context, "com.mirinix.geocampaignframework.BeaconsDebugActivity");
            } else if(cmd.equals("geoOptOut")){
                String actionsString = uri.getQueryParameter("actionIds");
                if(actionsString != null){
                    // A list such as "12,34" becomes {"12","34"}. The boolean argument is true for
                    // opt-out and false for opt-in.
                    String[] actionIdStrings = actionsString.split(",");
                    GCFManager.getInstanceForApplication(context).getTargetManager()
                            .optOutOrInToActions(true, actionIdStrings);
                }
            } else if(cmd.equals("geoOptIn")){
                String actionsString = uri.getQueryParameter("actionIds");
                if(actionsString != null){
                    String[] actionIdStrings = actionsString.split(",");
                    GCFManager.getInstanceForApplication(context).getTargetManager()
                            .optOutOrInToActions(false, actionIdStrings);
                }
            } else if(cmd.equals("alert")){
                final String msg = uri.getQueryParameter("msg");
                final String title = uri.getQueryParameter("title");
                showAlert(title, msg);
            } else if(cmd.equals("agof_opt_out")){
                AgofSingleton.INSTANCE.optOutTracking(mContextWeakReference.get());
                showToast(mContextWeakReference.get().getString(R.string.webiew_agof_opted_out));
            } else if(currentContextIsResultViewActivity(context)){
                handleResultViewActivityCallbacks(cmd, uri);
            }
            return resultValue;
        } else{
            // Start activity
            final Intent intent = new Intent();
            // Vendor and whitelisted URLs open in ResultViewActivity under the SearchUrl extra.
            // All others open in ThirdPartyWebviewActivity under the ResultHandlerUrl extra.
            if(url.startsWith("cim:///") || isAppVendorUrl(url)
                    || AppSettings.getInstance().matchesWhitelist(url)){
                // Uses the application-wide context from Marktjagd rather than the weak reference,
                // so this branch works even without an activity.
                intent.setClass(Marktjagd.getContext(), ResultViewActivity.class);
                intent.putExtra("de.priritro.android.SearchUrl", url);
            } else{
                intent.setClass(Marktjagd.getContext(), ThirdPartyWebviewActivity.class);
                intent.putExtra("de.priritro.android.ResultHandlerUrl", url);
            }
            intent.setAction("de.priritro.android.PRODUCTSUMMARY");
            return intent;
        }
        // Reached only when an external callback's decoded command is not whitelisted.
        return null;
    }

    private static boolean isAppVendorUrl(String url){
        // Uri.getHost returns null for URLs without an authority. equalsIgnoreCase(null) is false,
        // so such URLs never count as vendor URLs.
        final Uri uri = Uri.parse(url);
        // Only https matches, compared case-insensitively. A plain http URL to the same host is
        // not a vendor URL.
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.app-vendor.example".equalsIgnoreCase(uri.getHost());
    }

    private boolean currentContextIsResultViewActivity(@Nullable Context context){
        return context instanceof ResultViewActivity;
    }

    private void handleResultViewActivityCallbacks(String cmd, Uri uri){
        Context context = mContextWeakReference.get();
        // Reads the context again and checks its type, since the reference is weak and this method
        // depends on ResultViewActivity.
        if(!(context instanceof ResultViewActivity)){
            return;
        }
        ResultViewActivity resultViewActivity = (ResultViewActivity) context;
        if(cmd.equals("upload_media")){
            if(!mUploadingFoto){
                mUploadingFoto = true;
                final String onError = uri.getQueryParameter("onError");
                final String onSuccess = uri.getQueryParameter("onSuccess");
                final String maxWidth = uri.getQueryParameter("maxWidth");
                // The picker starts only when a success callback name is given. onError and
                // maxWidth may be null.
                if(onSuccess != null){
                    resultViewActivity.startImagePickerForResult(onSuccess, onError, maxWidth);
                }
            }
        } else if(cmd.equals("startPageImpression")){
            //Tracking on ResultViewActivity
            String term = uri.getQueryParameter("term");

            // Both snake_case and camelCase parameter names are accepted. The snake_case form wins
            // when both are present.
            String pageType = uri.getQueryParameter("page_type");
            if(pageType == null){
                pageType = uri.getQueryParameter("pageType");
            }

            String contextInfo = uri.getQueryParameter("context_info");
            if(contextInfo == null){
                contextInfo = uri.getQueryParameter("contextInfo");
            }

            resultViewActivity.didStartPageImpression(term, pageType, contextInfo);
        }
    }

    private void showToast(String text){
        // Reuses the single application Toast, so a new message replaces the text of one already
        // showing.
        mToast.setText(text);
        mToast.show();
    }

    @SuppressWarnings({
            "EmptyCatchBlock",
            "EmptyClass",
            "AnonymousInnerClassMayBeStatic"
    })
    private void showAlert(final String title, final String msg){
        if(mContextWeakReference.get() != null){
            try{
                final AlertDialog alert = new AlertDialog.Builder(mContextWeakReference.get()).create();
                alert.setTitle(title);
                alert.setMessage(msg);
                // The listener is empty. Clicking the button just closes the dialog, which
                // AlertDialog does on any button press.
                alert.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which){
                            }
                        }
                );
                // Any exception while building or showing the dialog is swallowed, so a failed
                // alert does not interrupt processRequest.
                alert.show();

            } catch(final Exception e){

            }
        }
    }
}
