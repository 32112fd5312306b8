package de.priritro.android.user_registration;

import android.content.Context;
import android.support.annotation.WorkerThread;

import de.priritro.android.Marktjagd;
import de.priritro.android.entity.User;
import de.priritro.android.misc.GlobalId;
import de.priritro.android.misc.Settings;
import de.priritro.android.rest.UserService;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * This singleton registers a user against the backend and receives a unique
 * user id the app has to use for all its requests.
 * <p>
 * If the app is used for the first time, it will create a new user and retrieve an id, otherwise it
 * will present the previously received one. If user creation fails, an {@link IOException} is thrown.
 * </p>
 */
public final class UserRegister {

    private static final Object sInstanceLock = new Object();
    private static volatile UserRegister sInstance;

    /**
     * Guards the creation of a new user id.
     */
    private final Object mIdLock;

    private final Context mContext;
    private final Settings mSettings;
    private final Retrofit mRetrofit;

    /**
     * Stores the received id.
     */
    private volatile long mId;

    private UserRegister() {
        final Marktjagd mt = Marktjagd.getContext();
        mContext = mt.getApplicationContext();
        mSettings = mt.getSettings();
        mRetrofit = mt.getRetrofit();

        mIdLock = new Object();
        mId = mSettings.getUserId();
    }

    /**
     * Returns a {@code UserRegister} instance.
     *
     * @return singleton.
     */
    public static UserRegister getInstance() {
        UserRegister instance = sInstance;
        if (instance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new UserRegister();
                }
            }
            instance = sInstance;
        }
        return instance;
    }

    /**
     * Returns a valid user id, creating a new user if none is stored yet.
     *
     * @return a valid user id.
     * @throws IOException if user creation fails.
     */
    @WorkerThread
    public long getId() throws IOException {
        long id = mId;
        if (id == 0) {
            synchronized (mIdLock) {
                if (mId == 0) {
                    mId = createUser();
                }
            }
            id = mId;
        }
        return id;
    }

    /**
     * Creates a user and saves the received id to preferences.
     *
     * @return user id.
     * @throws IOException if user creation fails.
     */
    @WorkerThread
    private long createUser() throws IOException {
        final User user = new User();
        user.setUserName(GlobalId.createId(mContext, true));

        final UserService userService = mRetrofit.create(UserService.class);
        final Call<User> call = userService.postUser(user);
        final Response<User> response = call.execute();

        if (response.code() == 303/*HttpURLConnection.HTTP_SEE_OTHER*/) {
            // On a redirect, send the request again.
            return createUser();
        }

        if (response.isSuccess()) {
            final long userId = response.body().getId();
            mSettings.getSharedPreferences().edit().putLong("de.marktjagd.android.Settings.USER_ID", userId).commit();
            return userId;
        }

        throw new IOException("Can't create user");
    }
}
