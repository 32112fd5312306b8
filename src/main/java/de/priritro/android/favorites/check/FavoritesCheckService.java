package de.priritro.android.favorites.check;

import android.app.IntentService;
import android.content.Intent;

import de.priritro.android.Marktjagd;
import de.priritro.android.api.ClientUtils;
import de.priritro.android.misc.FavoriteStoreListHelper;
import de.priritro.android.misc.FavoritesManager;

/**
 * Service that updates the new offer counts of all favorite stores.
 *
 * <p>This service is designed to be triggered by {@code AlarmManager}.</p>
 *
 * @see FavoritesCheckControl
 */
public final class FavoritesCheckService extends IntentService {

    /** Action to update all favorite stores. */
    public static final String ACTION_CHECK_STORES = "de.marktjagd.android.notification.action.CHECK_STORES";

    private final FavoritesManager mFavoritesManager;

    /**
     * Default constructor.
     */
    public FavoritesCheckService() {
        // The name is used for the worker thread.
        super("NotificationService");
        // Resolved at construction, so Marktjagd.getContext() must already be available when the
        // system creates the service.
        mFavoritesManager = Marktjagd.getContext().getFavoritesManager();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and any action other than ACTION_CHECK_STORES are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK_STORES.equals(action)) {
                handleActionCheckStores();
            }
        }
    }

    /**
     * Updates the new offer counts of all favorite stores.
     */
    private void handleActionCheckStores() {
        // This runs on the IntentService worker thread, off the main thread, and requests are
        // handled one at a time.
        FavoriteStoreListHelper helper = new FavoriteStoreListHelper(mFavoritesManager, ClientUtils.getDateFormat());
        helper.updateAllNewOfferCounts();
    }
}
