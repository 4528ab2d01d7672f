/*
 * Runs the sign-in screen: a registered user already stored locally skips to the main tab; anyone
 * else gets a form labelled from a JSON string in the local database, with e-mail and password
 * sign-in or Facebook sign-in. Both paths send an XML request through RequestTask, and the reply
 * returns to onRequestCompleted through AsyncListener. The shared status field tells that callback
 * which request it answers. A reply holding a user is saved through Utils.saveInformation and push
 * registration starts. The activity then opens the splash screen or, for an incomplete Facebook
 * profile, the Facebook sign-up form, and finishes.
 */
package com.welvazo.baseilertu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvazo.baseilertu.AppConstants;
import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.DataManager;
import com.welvazo.baseilertu.common.DbHandler;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;
import com.welvazo.baseilertu.entity.LanguageHelper;
import com.welvazo.baseilertu.entity.User;
import com.welvazo.baseilertu.push.PushUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SignIn extends Activity implements AsyncListener {
	private DataManager dataManager;
    protected User me;

    CallbackManager callbackManager;
	SharedPreferences preferences;
	/**
	 * 0 marks the pending request as a password sign-in and 1 as a Facebook sign-up; it is set
	 * just before each RequestTask starts and read in onRequestCompleted.
	 */
	Integer status = 0;

    /**
     * Filled by signUpFacebook from the Graph response; facebookJson keeps the raw response so it
     * can be handed to SignUpFacebook when the profile is incomplete.
     */
    String fbId, facebookJson, email, gender, firstname, lastname;
    AlertDialog mAlertDialog;
    EditText txtUsername;
    EditText txtPassword;
    TextView tvForgotpassword;
	DbHandler db;
	View view;
    private TextView tvNoact;
    AccessTokenTracker accessTokenTracker;
    AccessToken accessToken;
    private CallbackFaceBookLogin callbackFaceBookLogin;
    private TextView tvFacebook;

    public interface CallbackFaceBookLogin {
        public void onSuccess(
                LoginResult loginResult);

        public void onCancel();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_signin);
		// Every later read and write of user data in this class goes through this one preferences
		// file.
		preferences = getSharedPreferences("pref_ilu", Context.MODE_PRIVATE);
		String user_mail = preferences.getString("pref_user_name", "");
        String usertype = preferences.getString("pref_user_type", "");

        // A registered user already stored locally goes straight to the main screen
        if (!user_mail.equals("") && checkDB() && usertype.equalsIgnoreCase(getString(R.string.registered))) {
				// finish() does not end onCreate, so initView and loginFacebook still run on this
				// finishing activity.
				startActivity(new Intent(SignIn.this, MainTab.class));
                hideKeyboard();
                finish();
        }

		initView();
        loginFacebook();
	}
	
	/**
	 * Binds the views, attaches the password watcher and sets texts from the login JSON of
	 * language entry 0. A missing key throws JSONException, so that label and every one set after
	 * it keep their layout defaults.
	 */
	public void initView() {
		
		txtUsername = findViewById(R.id.signin_txtUsername);
        tvFacebook = findViewById(R.id.tv_btn_facebook);
        tvNoact = findViewById(R.id.no_act);
		txtPassword = findViewById(R.id.signin_txtPassword);
		Button btnSignIn = findViewById(R.id.signin_btnSignIn);
        tvForgotpassword = findViewById(R.id.tv_forgotpassword);
        TextView tvSignup = findViewById(R.id.tv_signup);
        txtPassword.addTextChangedListener(myTextWatcher);
		db = new DbHandler(SignIn.this);

		try {
			String login = db.getLanguage(0).getLogin();
			
			JSONObject	jobject = new JSONObject(login);
			txtUsername.setHint(jobject.getString("ph_email"));
            txtPassword.setHint(jobject.getString("ph_password"));
            btnSignIn.setText(jobject.getString("bt_login"));
            tvForgotpassword.setText(jobject.getString("lb_forgot_password"));
            tvSignup.setText(jobject.getString("lb_signup"));
            tvFacebook.setText(jobject.getString("bt_login_with_facebook"));
            tvNoact.setText(jobject.getString("lb_sign_up"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // This row calls login(), which asks for e-mail permission, not signUpFacebook(View).
        findViewById(R.id.linear_fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
	}

    /**
     * Takes a View so it can act as a click handler. The arguments must follow the placeholder
     * order of Constants.OLD_MSG: request type, device id, escaped user name and password,
     * language, country (default "TH"), an empty value, the app id and another empty value.
     */
    public void signIn(View v) 
	{
		if (validate())
		{
			String param = String.format(Constants.OLD_MSG,
					"ilertu.user-sign-in",
					Utils.getDeviceId(SignIn.this),
					xmlText(txtUsername.getText().toString()),
					xmlText(txtPassword.getText().toString()),
					LanguageHelper.getInstance(SignIn.this).getDefaultLanguage(),
					preferences.getString("pref_country", "TH"),
					"",
					AppConstants.APP_ID,
					"");
			
			// A password sign-in reply is saved as complete without the foreigner and phone check.
			status = 0;
			RequestTask requestTask = new RequestTask(SignIn.this, this);
			requestTask.execute(Constants.URL_SIGN_IN, param);
	    }
	}

    public void resetPassword(View view) {
        startActivity(new Intent(SignIn.this, ResetPassword.class));
    }

    public void signUpFacebook(View view) {
        // Asks only for public_profile; the result comes back through onActivityResult to whatever
        // callback is registered at that time.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

	public void signUp(View v) {
        startActivity(new Intent(SignIn.this, SignUp.class));
	}
	
	/**
	 * A null result is ignored. If any errorDesc element is present, the whole reply is an error
	 * shown by Utils.alertError. Otherwise only the first user element is used, and a reply with
	 * neither does nothing.
	 */
	public void onRequestCompleted(String result) {
		if (result != null)  {
			
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				InputSource inputSource = new InputSource(new StringReader(result));
				Document document = documentBuilder.parse(inputSource);
				
				boolean hasError = document.getElementsByTagName("errorDesc").getLength() > 0; 
				if (hasError) {
					Utils.alertError(SignIn.this, document, mAlertDialog);
				} else {
					
					NodeList results = document.getElementsByTagName("user");
		        	if (results.getLength() > 0) {
		        		
		        		Element userElement = (Element) results.item(0);
		        		
		        		// After a Facebook sign-up, an incomplete profile opens the Facebook sign-up form
		        		if (status == 1) {
			        		// item(0) gives null when the tag is absent, so getTextContent then
			        		// throws; the catch below logs it and nothing is saved.
			        		Node foreigner_node = userElement.getElementsByTagName("foreigner").item(0);			        		
			        		Node phone_node = userElement.getElementsByTagName("phone").item(0);
			        		
			        		String foreigner = foreigner_node.getTextContent();
			        		String phone = phone_node.getTextContent();
			        		
			        		// Example: any non-blank foreigner and phone save the user as complete
			        		// and go to the splash screen, while a phone of "  " saves it as
			        		// incomplete and opens SignUpFacebook with facebookJson.
			        		if (foreigner != null && !foreigner.trim().equals("") &&
			        				phone != null && !phone.trim().equals("")) {
				        		updateDataManager(userElement, true);
			        		} else {
                                updateDataManager(userElement, false);
			        			setProfileToView();
			        		}
		        		} else {
		        			updateDataManager(userElement, true);
		        		}
		        	}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Both saveInformation flags follow isFull, and the DataManager is closed before push
	 * registration starts.
	 */
	public void updateDataManager(Element userElement, Boolean isFull ) {
		DataManager dm = new DataManager(this);

		if(isFull) {
            Utils.saveInformation(userElement, preferences, this,dm, true, null, true);
        }else {
            Utils.saveInformation(userElement, preferences, this,dm, false, null, false);
        }

		dm.close();
		
		PushUtils pushUtils = new PushUtils(SignIn.this);
		pushUtils.register();

		try {
			Intent myIntent;

			// The highway_ilertu variant looks up its splash class by name, so that class must
			// exist in the build. If it does not, ClassNotFoundException skips hideKeyboard and
			// finish, and the activity stays open.
			if (AppConstants.BUILD_VARIANT.equals("highway_ilertu")) {
				myIntent = new Intent(SignIn.this, Class.forName("com.welvazo.highwayilu.activity.Splash"));
			} else {
				myIntent = new Intent(SignIn.this, Splash.class);
			}


			// An incomplete profile opens the Facebook sign-up form instead
			if (isFull) {
				startActivity(myIntent);
			}
            // finish also runs for an incomplete profile, so SignIn closes behind the
            // SignUpFacebook screen opened just before.
            hideKeyboard();
            finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * Initialises the Facebook SDK, creates the first callbackManager and registers a callback
     * that only logs success and shows a toast on cancel or error. The tracker's change handler is
     * empty and the stored token is only kept in a field.
     */
    private void loginFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        accessTokenTracker = new AccessTokenTracker() {
            protected void onCurrentAccessTokenChanged(AccessToken accessToken, AccessToken currentAccessToken) {
            }
        };
        accessToken = AccessToken.getCurrentAccessToken();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Success", "Login");
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(SignIn.this,
                                "Login Cancel", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(SignIn.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // accessTokenTracker is set in loginFacebook, which onCreate always calls, so it is
        // non-null here.
        accessTokenTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login result to whichever CallbackManager the field holds now; login()
        // replaces it, so after a tap on the Facebook row its callback gets the result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the Base64 SHA digest of each signature of the package named in the call; lookup and
     * digest failures are dropped without a message.
     */
    private void debugHashKey() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo("com.welvazo.policeilu", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

    }

    /**
     * Logs out first so a fresh login is asked for, requests public_profile and email, and
     * registers a callback on a new CallbackManager. Registering after the login call still works,
     * because the result only arrives later through onActivityResult. Cancel and error do nothing.
     */
    private void login() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(SignIn.this,
                Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        Log.d("loginResult ", loginResult.getAccessToken().getToken());
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        Log.i("LoginActivity",
                                                response.toString());
                                        try {
                                            // A JSONException, such as a response with neither
                                            // email nor id, is only logged and no sign-up request
                                            // is sent.
                                            signUpFacebook(object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // These Graph fields are what signUpFacebook reads; picture is requested
                        // but only reaches SignUpFacebook inside facebookJson.
                        parameters.putString("fields",
                                "id, first_name, last_name, email,picture.type(large),gender");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });

    }

    private void setProfileToView() {
        Intent intent = new Intent(SignIn.this, SignUpFacebook.class);
        // The extra carries the raw Graph JSON from the last signUpFacebook call, so that call
        // must come first.
        intent.putExtra("facebook", facebookJson);
        startActivity(intent);
    }

    /**
     * Only exactly empty text fails, so whitespace passes. On failure focus moves to the user name
     * and the message for the key is shown.
     */
    public boolean validate() {
        if (txtUsername.getText().toString().equals("") || txtPassword.getText().toString().equals("")) {

            txtUsername.requestFocus();

            alert("msg_input_username_password");
            return false;
        }
        return true;
    }
    public void alert(String msg) {

        // The key is turned into display text by Utils.Alertmsg before the dialog is shown.
        Utils.alert(SignIn.this, Utils.Alertmsg(this, msg), mAlertDialog);
    }


    /**
     * Hides the forgot-password link while any password text is present and shows it again when
     * the field is emptied.
     */
    public TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (txtPassword.length() != 0) {
                tvForgotpassword.setVisibility(View.GONE);
            } else {
                tvForgotpassword.setVisibility(View.VISIBLE);
            }
        }
    };

    // Escapes a value for XML element text; null gives "null" as plain concatenation would
    private static String xmlText(String value) {
        // TextUtils.htmlEncode replaces <, >, &, ' and " with entities, so values cannot break the
        // XML around them.
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * Fields that are missing or fail Utils.isNotNull keep whatever a previous call left in them,
     * and are sent as "null" if never set.
     */
    public void signUpFacebook(JSONObject object) throws JSONException {
        facebookJson = object.toString();
        // Without a Facebook e-mail, one is built from the Facebook id
        if (object.has("email")) {
            if (object.getString("email") == null
                    || object.getString("email").trim().equals("")) {
                email = object.getString("id") + "@mail.example";
            }else {
                email = object.getString("email");
            }
        }else {
            email = object.getString("id") + "@mail.example";
        }
        if (object.has("first_name") && Utils.isNotNull(object.getString("first_name"))) {
            firstname = object.getString("first_name");
        }
        if (object.has("last_name") && Utils.isNotNull(object.getString("last_name"))) {
            lastname = object.getString("last_name");
        }
        if (object.has("gender") && Utils.isNotNull(object.getString("gender"))) {
            gender = object.getString("gender");
        }
        if (object.has("id") && Utils.isNotNull(object.getString("id"))) {
            fbId = object.getString("id");
        }
        String param = "";

        // Built by concatenation: the Facebook values pass through xmlText, while device id,
        // version, app id, language and country are inserted as they are.
        param = param + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

        param = param + "<" + "lertParams type=\"ilertu.user-sign-up-facebook\">";
        param = param + "\t<common>";
        param = param + "\t\t<device>";
        param = param + "\t\t\t<deviceType>ad</deviceType>";
        param = param + "\t\t\t<deviceId>" + Utils.getDeviceId(SignIn.this) + "</deviceId>";
        param = param + "\t\t\t<currentVersion>" + Constants.DEVICE_VERSION + "</currentVersion>";
        param = param + "\t\t</device>";
        param = param + "\t\t<lastedUpdateDate/>";
        param = param + "\t\t<appId>" + AppConstants.APP_ID + "</appId>";
        param = param + "\t\t<language>" + LanguageHelper.getInstance(SignIn.this).getDefaultLanguage() + "</language>";
        param = param + "\t\t<country>" + preferences.getString("pref_country", "TH") + "</country>";
        param = param + "\t</common>";
        param = param + "\t<user>";
        param = param + "\t\t<idCard></idCard>";
        param = param + "\t\t<name>";
        param = param + "\t\t\t<given>" + xmlText(firstname) + "</given>";
        param = param + "\t\t\t<family>" + xmlText(lastname) + "</family>";
        param = param + "\t\t</name>";
        param = param + "\t\t<gender>" + xmlText(gender) + "</gender>";
        param = param + "\t<social>";
        param = param + "\t\t<facebook>";
        param = param + "\t\t\t<facebookId>" + xmlText(fbId) + "</facebookId>";
        param = param + "\t\t\t<facebookEmail>" + xmlText(email) + "</facebookEmail>";
        param = param + "\t\t</facebook>";
        param = param + "\t</social>";
        param = param + "\t</user>";
        param = param + "\t</lertParams>";

        // Makes onRequestCompleted check foreigner and phone before choosing the splash screen or
        // the Facebook sign-up form.
        status = 1;
        RequestTask requestTask = new RequestTask(SignIn.this, this);
        requestTask.execute(Constants.URL_SIGN_UP_FACEBOOK, param);
    }

    /**
     * Reads the stored user id (0 when absent) and asks the local DataManager for that user. It
     * returns true only if a user comes back, and me keeps it.
     */
    public boolean checkDB()
    {
        dataManager = new DataManager(this);
        me = dataManager.getUser(preferences.getLong("pref_user_id", 0L));
        dataManager.close();
        return me != null;
    }

    public void hideKeyboard() {
        // Uses the content root's window token, so the keyboard is hidden whichever child view
        // holds focus.
        View viewFocus = findViewById(android.R.id.content);
        if (viewFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
        }
    }
}
