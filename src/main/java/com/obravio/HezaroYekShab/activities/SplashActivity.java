/*
 * Runs the app's splash screen: it settles the interface language, fetches an ad configuration
 * from a server, gathers ad consent and then opens MainActivity after a delay. onCreate applies
 * the saved language and binds the views, then checkLangAndLoc takes one of two paths: with no
 * saved language it waits for an IP check that chooses one, possibly through a dialog, and
 * otherwise it refreshes the IP flag in the background. Both paths end in makeApiRequest, which
 * saves the decoded Ad in SharedManager and hands over to setupAd. setupAd either goes through
 * consent and AdMob setup or goes straight to startMainActivity. Progress is shared through the
 * fields, SharedManager and the static Constants ad flags.
 */
package com.obravio.HezaroYekShab.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.obravio.HezaroYekShab.Network.APIClient;
import com.obravio.HezaroYekShab.Network.APIInterface;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.models.Ad;
import com.obravio.HezaroYekShab.models.CheckIP;
import com.obravio.HezaroYekShab.utils.AdmobManager;
import com.obravio.HezaroYekShab.utils.AppBrainManager;
import com.obravio.HezaroYekShab.utils.Constants;
import com.obravio.HezaroYekShab.utils.CryptoHandler;
import com.obravio.HezaroYekShab.utils.LanguageUtil;
import com.obravio.HezaroYekShab.utils.SharedManager;
import com.obravio.HezaroYekShab.utils.mUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    TextView title1;
    TextView title2;
    TextView title3;
    TextView waitTxt;
    SharedManager shared;
    ImageView loadingIcon;
    ConstraintLayout splashLayout;
    AppBrainManager appBrainManager;
    AdmobManager adMobManager;
    /**
     * Set in requestAdMobUMP and read only there, to test whether ads may already be requested.
     */
    private ConsentInformation consentInformation;
    /**
     * Always this same instance, assigned in initViews; the callbacks use it as their Context.
     */
    SplashActivity activity;
    /**
     * Language code chosen for this launch; the first-time IP callbacks overwrite it before it is
     * tested.
     */
    String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView, so the layout is inflated after the
        // locale change.
        LanguageUtil.changeLanguage(this,
                SharedManager.getInstance(this).getCurrentLanguage());
        setContentView(R.layout.activity_splash);

        // Must run before checkLangAndLoc, because it assigns shared and activity, which that
        // method and every callback dereference.
        initViews();


        checkLangAndLoc();

        checkFirstInstall();

    }

    private void checkLangAndLoc() {
        lang = shared.getCurrentLanguage();
        // An empty saved language means none has been chosen yet, so the language is worked out
        // from the IP check and the system locale.
        if (lang.isEmpty()){
            checkIpAtFirstTime();
        }else {
            LanguageUtil.changeLanguage(this,lang);
            // This check does not hold up the splash: its result only updates the saved IP flag,
            // and makeApiRequest starts at once without waiting for it.
            APIInterface apiInterface = APIClient.getIPClient().create(APIInterface.class);
            Call<CheckIP> call = apiInterface.checkIpValid();
            call.enqueue(new Callback<CheckIP>() {
                @Override
                public void onResponse(Call<CheckIP> call, Response<CheckIP> response) {

                    if (response.isSuccessful()) {
                        // A successful response with an empty body leaves the saved flag
                        // unchanged.
                        if (response.body() != null) {
                            shared.setIpValidation(response.body().isIs_valid());
                        }
                        Log.d("check_ip", "response successful");
                    } else {
                        Log.d("check_ip", "response not successful");
                    }
                }

                @Override
                public void onFailure(Call<CheckIP> call, Throwable t) {
                    Log.d("check_ip", "response failed" + t.getMessage());
                }
            });
            LanguageUtil.changeLanguage(activity, lang);
            setSplashContent(lang);
            makeApiRequest();
        }
    }

    private void checkIpAtFirstTime() {
        APIInterface apiInterface = APIClient.getIPClient().create(APIInterface.class);
        Call<CheckIP> call = apiInterface.checkIpValid();
        call.enqueue(new Callback<CheckIP>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<CheckIP> call, Response<CheckIP> response) {

                if (response.isSuccessful()) {
                    // The language is chosen from the IP result and the system locale. For
                    // example, English on the device with is_valid false gives "en", while English
                    // with is_valid true, or any other device language, gives Farsi.
                    boolean isIpValid = response.body().isIs_valid();
                    shared.setIpValidation(response.body().isIs_valid());
                    if (Resources.getSystem().getConfiguration().locale.getLanguage().equals(Constants.LANG_ENGLISH) && !isIpValid) {
                        lang = Constants.LANG_ENGLISH;
                        Log.d("check_ip", "lang = en");
                    } else {
                        lang = Constants.LANG_FARSI;
                        Log.d("check_ip", "lang = fa");
                    }
                    Log.d("check_ip", "response successful");
                } else {
                    Log.d("check_ip", "response not successful");
                    // An unsuccessful response falls back to the raw system language code, so
                    // something like "de" reaches the else branch below and is saved as is.
                    lang = Resources.getSystem().getConfiguration().locale.getLanguage();
                }
                // Only English opens the dialog, and the dialog saves the user's choice itself;
                // any other code is saved and applied here.
                if (lang.equals(Constants.LANG_ENGLISH)) {
                    Log.d("check_ip", "chosen lang is english. Language dialog will be show.");
                    showLanguageDialog();
                } else {
                    Log.d("check_ip", "chosen lang is Farsi.");
                    LanguageUtil.changeLanguage(activity,lang);
                    shared.setCurrentLanguage(lang);
                    setSplashContent(lang);
                }
                // This runs right after the dialog is shown, not after the user submits, so ad
                // loading goes on while the dialog is open.
                makeApiRequest();
            }

            @Override
            public void onFailure(Call<CheckIP> call, Throwable t) {
                Log.d("check_ip", "response failed" + t.getMessage());
                // A network failure takes the same route as an unsuccessful response: the system
                // language decides.
                lang = Resources.getSystem().getConfiguration().locale.getLanguage();
                if (lang.equals(Constants.LANG_ENGLISH)) {
                    showLanguageDialog();
                } else {
                    LanguageUtil.changeLanguage(activity,lang);
                    shared.setCurrentLanguage(lang);
                    setSplashContent(lang);
                }
                makeApiRequest();
            }
        });
    }

    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.language_dialog_layout, null);
        builder.setView(view);
        // The dialog can't be dismissed by back or an outside tap; only the two buttons close it.
        builder.setCancelable(false);
        Button submit = view.findViewById(R.id.btn_submit);
        Button cancel = view.findViewById(R.id.btn_cancel);
        LinearLayout persianLayout = view.findViewById(R.id.layout_fa);
        LinearLayout englishLayout = view.findViewById(R.id.layout_en);
        RadioButton rb_fa=view.findViewById(R.id.rb_fa);
        RadioButton rb_en=view.findViewById(R.id.rb_en);
        final AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both choices start unchecked, so submit refuses to continue until the user picks one.
        rb_fa.setChecked(false);
        rb_en.setChecked(false);
        // Tapping anywhere in a language row checks that row's radio button.
        persianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_fa.setChecked(true);
            }
        });

        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_en.setChecked(true);
            }
        });
        // Cancel closes the dialog without saving a language, so the next launch takes the
        // first-time path again.
        cancel.setOnClickListener(view1 -> dialog.dismiss());
        submit.setOnClickListener(view1 -> {
            // With nothing checked, a toast is shown and the dialog stays open.
            if (!rb_en.isChecked() && !rb_fa.isChecked()){
                Toast.makeText(activity, getString(R.string.choose_lang), Toast.LENGTH_SHORT).show();
            }else {
                // English is tested first, so it wins if both buttons are checked.
                if (rb_en.isChecked()){
                    LanguageUtil.changeLanguage(activity,Constants.LANG_ENGLISH);
                    shared.setCurrentLanguage(Constants.LANG_ENGLISH);
                    setSplashContent(Constants.LANG_ENGLISH);
                }else if (rb_fa.isChecked()){
                    LanguageUtil.changeLanguage(activity,Constants.LANG_FARSI);
                    shared.setCurrentLanguage(Constants.LANG_FARSI);
                    setSplashContent(Constants.LANG_FARSI);
                }
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    private void makeApiRequest(){
        // The loading animation starts here and keeps running until this activity finishes.
        loadingIcon.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_splash);
        loadingIcon.startAnimation(animation);
        // Encrypted "<package>_<certificate SHA1>" token; stays null if encryption fails
        String encryptText = null;
        // Any of the caught exceptions is only printed, and the request is still sent with
        // encryptText null.
        try {
            String shaKey = CryptoHandler.getInstance().getCertificateSHA1Fingerprint(this);
            String packageName = this.getPackageName();
            encryptText = CryptoHandler.getInstance().encrypt(packageName + "_" + shaKey, this);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // The body holds the certificate fingerprint under key_pc1 and the encrypted package token
        // under key_tn.
        hashMap.put(Constants.key_pc1, CryptoHandler.getInstance().getCertificateSHA1Fingerprint(this));
        hashMap.put(Constants.key_tn, encryptText);
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The endpoint is kept encrypted in a string resource and decrypted at run time.
        String url = CryptoHandler.getInstance().decrypt(getString(R.string.my_url), this);
        String uri = url + "?package=" + getPackageName();
        // Only the "/v3/" path segment is rewritten, e.g. ".../v3/x?package=p" becomes
        // ".../v4/x?package=p"; a URL without that segment is left as it is.
        uri = uri.replace("/v3/", "/v4/");
        Call<Ad> call = apiInterface.getAdInfo(uri, hashMap);
        call.enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {
                if (response.isSuccessful()) {
                    Log.d("API_REQUEST", "onResponse: isSuccessful TRUE");
                    Ad ad = response.body();
                    // The decoded Ad is saved first, so setupAd and startMainActivity read it back
                    // from SharedManager.
                    shared.setAdObj(decryptAd(ad));
                    Log.d("API_REQUEST", "ad object save in shared. Ad=> "
                            + shared.getAdObj());
                    setupAd();

                }else {
                    // On an error status setupAd is not called, so nothing moves the app past the
                    // splash, and only a snackbar is shown.
                    Log.d("API_REQUEST", "onResponse: must stay at splash");

                    Log.d("API_REQUEST", "onResponse: isSuccessful FALSE");
                    mUtils.showSnackBar(splashLayout,
                            getString(R.string.login_error), SplashActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                Log.e("API_REQUEST", "onFailure: " + t.getMessage());
                // On a network failure setupAd still runs, using whatever Ad is already saved or
                // its null branch.
                setupAd();

            }
        });
    }

    private void setSplashContent(String lang) {
        waitTxt.setText(getString(R.string.please_wait));
        // Both branches use the same resource ids; the text comes from whichever locale was
        // applied last, so changeLanguage must run before this.
        if (lang.equals(Constants.LANG_FARSI)){
              title1.setText(getString(R.string.audiobook));
              title2.setText(getString(R.string.title_2));
              title3.setText(getString(R.string.title_3));
        }else{
            title1.setText(getString(R.string.audiobook));
            title2.setText(getString(R.string.title_2));
            title3.setText(getString(R.string.title_3));
        }
    }
    private void checkFirstInstall() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    // Ad fields arrive Base64-encoded from the server
    private Ad decryptAd(Ad ad) {
        // Each string field is decoded in place and the same object is returned; the timeout and
        // the boolean flags are left as received.
        ad.setId(mUtils.decodeBase64(ad.getId()));
        ad.setPackagename(mUtils.decodeBase64(ad.getPackagename()));
        ad.setApp_id(mUtils.decodeBase64(ad.getApp_id()));
        ad.setBanner_id(mUtils.decodeBase64(ad.getBanner_id()));
        ad.setInter_id(mUtils.decodeBase64(ad.getInter_id()));
        ad.setRate_id(mUtils.decodeBase64(ad.getRate_id()));
        ad.setNative_id(mUtils.decodeBase64(ad.getNative_id()));
        ad.setReward_id(mUtils.decodeBase64(ad.getReward_id()));
        ad.setPrivacy_google(mUtils.decodeBase64(ad.getPrivacy_google()));
        ad.setOpen_app_id(mUtils.decodeBase64(ad.getOpen_app_id()));
        ad.setContent_rating(mUtils.decodeBase64(ad.getContent_rating()));
        return ad;
    }

    private void setupAd() {
        // With no saved Ad, AdMob is assumed to be on and consent is gathered anyway.
        Ad ad = shared.getAdObj();
        if (ad != null) {
            // The AppBrain and AdMob flags are checked separately, so both networks can be enabled
            // at once.
            if (ad.isGoogle_apbrain()) {
                Constants.IS_GOOGLE_APPBRAIN = true;
                appBrainManager = AppBrainManager.getInstance(this);
            }

            if (ad.isGoogle_admob()) {
                Constants.IS_GOOGLE_ADMOB = true;
                requestAdMobUMP();
            } else {
                // Without AdMob, consent and AdMob setup are skipped, and startMainActivity takes
                // the branch that opens MainActivity without an app-open ad.
                startMainActivity();
            }
        } else {
            Constants.IS_GOOGLE_ADMOB = true;
            requestAdMobUMP();
        }
    }

    private void requestAdMobUMP() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // If earlier consent already allows ads, setup runs at once without a network request or a
        // form.
        if (consentInformation.canRequestAds()) {
            setAdmob();
        } else {
            // The form is loaded and shown only when the consent state needs it, after the info
            // update succeeds.
            consentInformation.requestConsentInfoUpdate(this, params, () -> {
                Log.e("TAG", "requestAdMobUMP: hello");
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this, formError -> {
                            if (formError != null) {
                                Log.w("TAGG", String.format("%s: %s",
                                        formError.getErrorCode(), formError.getMessage()));
                            }

                            // setAdmob runs whether or not the form reported an error, so a
                            // consent problem does not stop the app from moving on.
                            setAdmob();
                            Log.e("TAGG", "requestAdMobUMP: gathered admob" );
                        });

            }, requestConsentError -> {
                Log.w("TAGG", String.format("%so: %s",
                        requestConsentError.getErrorCode(), requestConsentError.getMessage()));

                // A failed consent-info request also goes on to setAdmob.
                setAdmob();
            });
        }
    }

    private void setAdmob() {
        initAdmob();
        adMobManager = AdmobManager.getInstance(this);
        // The app-open, banner and interstitial loads are started here, and startMainActivity's
        // delay is the only wait before showAppOpenAd is called.
        adMobManager.fetchAppOpenAd(this);
        adMobManager.requestAdMobBanner(() -> {
        });
        adMobManager.loadInterstitialAd();
        startMainActivity();
    }

    private void startMainActivity() {
        // The default delay is parsed from a string resource and replaced by the saved Ad's
        // timeout when there is one. postDelayed takes milliseconds, so a value of 3000 would wait
        // three seconds.
        final int[] timeOut = {Integer.parseInt(getString(R.string.timeout))};
        Ad ad = shared.getAdObj();
        if (ad != null) {
            timeOut[0] = ad.getTimeout();
        }
        // The no-argument Handler uses the calling thread's looper, which here is the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // adMobManager is never null here, because initViews assigns it before any path
                // can reach this point.
                if (Constants.IS_GOOGLE_ADMOB) {
                    adMobManager.showAppOpenAd(new AdmobManager.IAppOpenListener() {
                        @Override
                        public void onAppOpenDismissed() {
                            // The inter flag records whether the app-open ad was actually shown
                            // and dismissed, and MainActivity gets it through SharedManager.
                            shared.setInterFlag(true);
                            openMainActivity();

                        }

                        @Override
                        public void onAppOpenFailedToShow() {
                            shared.setInterFlag(false);
                            openMainActivity();

                        }
                    });
                } else {
                    shared.setInterFlag(false);
                    openMainActivity();
                }
            }
        }, timeOut[0]);
    }

    private void openMainActivity() {
        // Playback state saved by an earlier session is reset, so MainActivity starts with no
        // bound or playing audio.
        shared.setBoundedAudio(false);
        shared.setPlayingId(0);
        shared.setPlayingStatus(false);
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // to it.
        finish();
    }

    private void initAdmob() {
        // The completion callback only logs; nothing else waits for initialization to finish.
        MobileAds.initialize(getApplication(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("TAAAG", "initial admob completed");
            }
        });
    }

    /**
     * Must be called after setContentView, because findViewById searches the inflated layout.
     */
    private void initViews() {
        activity = this;
        shared = SharedManager.getInstance(this);
        splashLayout = findViewById(R.id.splash_layout);
        appBrainManager = AppBrainManager.getInstance(activity);
        adMobManager = AdmobManager.getInstance(activity);
        loadingIcon = findViewById(R.id.loading_ico);
        title1=findViewById(R.id.title_splash_1);
        title2=findViewById(R.id.title_splash_2);
        title3=findViewById(R.id.title_splash_3);
        waitTxt=findViewById(R.id.wait_please);
    }
}
