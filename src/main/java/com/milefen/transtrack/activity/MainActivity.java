/*
 * Runs the login screen: it collects a user name, password and 10-digit mobile number plus a
 * user-type radio choice, builds a login URL from templates held in Apputils, and sends it on a
 * background thread whose Handler reads the reply back on the UI thread. A numeric reply of zero
 * or more is stored as "managerid" and opens HomeActivity, while negative codes show toasts. A
 * reply containing "OTP Sent" opens a dialog whose 4-character code goes to a second URL handled
 * the same way. Saved credentials trigger the same login at start-up, and permission requests run
 * alongside through PermissionManager, with FullCallback receiving the outcome.
 */
package com.milefen.transtrack.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.milefen.transtrack.R;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.permissionutils.AskagainCallback;
import com.milefen.transtrack.permissionutils.FullCallback;
import com.milefen.transtrack.permissionutils.PermissionEnum;
import com.milefen.transtrack.permissionutils.PermissionManager;
import com.milefen.transtrack.permissionutils.PermissionUtils;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.CommonUtilities;
import com.milefen.transtrack.util.NetworkCheck;
import com.mukesh.OtpView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * As the FullCallback passed to PermissionManager, the activity gets the grouped permission
 * outcome in result(), which can re-run the same request.
 */
public class MainActivity extends Activity implements FullCallback {
    RadioButton radioButton;

    private Button btnlogin;

    private OtpView edtotp;
    private RelativeLayout rl;
    private EditText edtusername, edtpassword;
    private RadioGroup radioGroup;
    RadioButton radioButtonimps_dialog, radioButtonneft_dialog;

    Activity mActivity;
    private EditText txtMobile;
    private Dialog dialogotp;
    String TAG = "MainActivity";

    /**
     * Values from the last login attempt, either typed or restored from preferences. setOTP reads
     * these fields, not the text boxes, when it builds the OTP URL.
     */
    String userid;
    String password;
    String number;
    String selectuser, status;
    /**
     * Firebase registration id loaded by generateToken and read by SendNToken on its worker
     * thread; an empty value means no token request is sent.
     */
    String regId;
    String send_token;
    /**
     * OTP dialog created on each setOTP call; the send and cancel handlers both dismiss it through
     * this field.
     */
    private Dialog viewDialog112;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        CommonUtilities.generateToken(this);

        // On API 33 and up the request also includes POST_NOTIFICATIONS; older versions ask only
        // for location and phone state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            askRequiredPermissions2();
        } else {
            askRequiredPermissions();
        }

        rl = (RelativeLayout) findViewById(R.id.relativeLogin);
        edtusername = (EditText) findViewById(R.id.edUsername);
        edtpassword = (EditText) findViewById(R.id.edPassword);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        btnlogin = (Button) findViewById(R.id.btnLogin);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroupserver_dialog);
        radioButtonimps_dialog = (RadioButton) findViewById(R.id.radioButtonimps_dialog);
        radioButtonneft_dialog = (RadioButton) findViewById(R.id.radioButtonneft_dialog);
        edtpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // All four values are written together by the login button and read here, so a later
        // launch can log in without typing.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sharedPrefs.getString("username", "");
        String pin = sharedPrefs.getString("password", "");
        String mob = sharedPrefs.getString("mobileno", "");
        String SELECTUSERradio = sharedPrefs.getString("SelectUSer", "");
        String selectuser123 = sharedPrefs.getString("SelectUSer", "");
        Log.e(TAG, "selectuser123...." + selectuser123);
        Log.e(TAG, "SELECTUSERradio...." + SELECTUSERradio);
        // This first read gets whichever radio button the layout checks by default, before the
        // saved choice is applied just below.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        radioButton = (RadioButton) findViewById(selectedId);
        selectuser = radioButton.getText().toString().trim();
        // Only the exact saved sub-user value checks the second button; an empty or any other
        // value falls back to the first one.
        if (SELECTUSERradio.equalsIgnoreCase("getandrojsonforsubusertts")) {
            radioButtonneft_dialog.setChecked(true);
        } else {
            radioButtonimps_dialog.setChecked(true);
        }
        // Auto-login with the stored credentials
        if (userName.length() > 0 && pin.length() > 0 && mob.length() == 10) {
            // Uses the same checks as the login button: a non-empty name and password and a mobile
            // value of exactly 10 characters, so "98765" skips auto-login.
            Apputils.loadUser(this);
            Apputils.AllUrl();
            edtusername.setText("" + userName);
            edtpassword.setText("" + pin);
            txtMobile.setText("" + mob);
            userid = userName;
            password = pin;
            number = mob;
            // Read again because setChecked above may have changed the checked button, so
            // selectuser now follows the restored choice and not the layout default.
            int selectedIdmain = radioGroup.getCheckedRadioButtonId();
            radioButton = (RadioButton) findViewById(selectedIdmain);
            selectuser = radioButton.getText().toString().trim();
            if (selectuser.equalsIgnoreCase("User")) {
                Apputils.selectuser = "getandrojsonforttsforfcm";
            } else {
                Apputils.selectuser = "getandrojsonforsubusertts";
            }
            Log.e(TAG, "selectuser123456   " + selectuser);
            String urllogin;
            // The "User" template fills four placeholders, including the device id from
            // CommonUtilities, while the sub-user template fills only name and password.
            // URLEncoder output contains no '$' or '\', so replaceAll treats it literally even
            // though the replacement is in regex syntax.
            if (selectuser.equalsIgnoreCase("User")) {
                urllogin = new String(Apputils.NewLogin_Url);
                urllogin = urllogin.replaceAll("<usrnm>", URLEncoder.encode(userName));
                urllogin = urllogin.replaceAll("<pwd>", URLEncoder.encode(pin));
                urllogin = urllogin.replaceAll("<number>", URLEncoder.encode(mob));
                urllogin = urllogin.replaceAll("<imei>", URLEncoder.encode(CommonUtilities.getiIMEI(this)));
            } else {
                urllogin = new String(Apputils.Login_Url_Subuser);
                urllogin = urllogin.replaceAll("<usrnm>", URLEncoder.encode(userName));
                urllogin = urllogin.replaceAll("<pwd>", URLEncoder.encode(pin));
            }
            // The token request runs on the thread pool and the login on its own thread, so the
            // two requests are independent and can finish in either order.
            generateToken();
            logindwnldrsp(urllogin);
        }

        btnlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values are trimmed before the checks, so a password of only spaces counts as
                // empty and is rejected.
                userid = edtusername.getText().toString().trim();
                password = edtpassword.getText().toString().trim();
                number = txtMobile.getText().toString().trim();

                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = (RadioButton) findViewById(selectedId);
                selectuser = radioButton.getText().toString().trim();
                // Apputils.selectuser is cleared and set again from the radio button before
                // Apputils.AllUrl() runs, so the value that call can see matches this click.
                Apputils.selectuser = "";
                Log.e(TAG, "selectuser..." + selectuser);
                if (selectuser.equalsIgnoreCase("User")) {
                    Apputils.selectuser = "getandrojsonforttsforfcm";
                } else {
                    Apputils.selectuser = "getandrojsonforsubusertts";
                }
                Log.e(TAG, "Apputils.selectuser...." + Apputils.selectuser);
                Apputils.AllUrl();
                String mobb = txtMobile.getText().toString().trim();
                // Checks run in order and only the first failure shows a toast; no request is sent
                // unless all three pass.
                if (userid.length() <= 0) {
                    Toast.makeText(MainActivity.this, "Invalid User Name.", Toast.LENGTH_SHORT).show();
                } else if (password.length() <= 0) {
                    Toast.makeText(MainActivity.this, "Invalid Password.", Toast.LENGTH_SHORT).show();
                } else if (mobb.length() != 10) {
                    Toast.makeText(MainActivity.this, "Invalid Mobile No.", Toast.LENGTH_SHORT).show();
                } else {
                    // The values are saved before the server replies, so a rejected name or
                    // password is still saved and is tried again by auto-login on the next launch.
                    SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor2 = sharedPrefs2.edit();
                    editor2.putString("username", userid);
                    editor2.putString("password", password);
                    editor2.putString("mobileno", mobb);
                    editor2.putString("SelectUSer", Apputils.selectuser);
                    editor2.commit();
                    Log.e(TAG, "Apputils below...." + Apputils.selectuser);
                    String urllogin;
                    if (selectuser.equalsIgnoreCase("User")) {
                        urllogin = new String(Apputils.NewLogin_Url);
                        urllogin = urllogin.replaceAll("<usrnm>", URLEncoder.encode(userid));
                        urllogin = urllogin.replaceAll("<pwd>", URLEncoder.encode(password));
                        urllogin = urllogin.replaceAll("<number>", URLEncoder.encode(number));
                        urllogin = urllogin.replaceAll("<imei>", URLEncoder.encode(CommonUtilities.getiIMEI(MainActivity.this)));
                    } else {
                        urllogin = new String(Apputils.Login_Url_Subuser);
                        urllogin = urllogin.replaceAll("<usrnm>", URLEncoder.encode(userid));
                        urllogin = urllogin.replaceAll("<pwd>", URLEncoder.encode(password));
                    }
                    generateToken();
                    logindwnldrsp(urllogin);
                }

            }
        });
    }

    /**
     * Shows a full-width, non-cancelable OTP dialog; only its cancel button or a successful send
     * closes it. Called only from the "OTP Sent" branch of logindwnldrsp.
     */
    private void setOTP() {
        viewDialog112 = new Dialog(MainActivity.this);
        viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView112 = inflater.inflate(R.layout.dialog_otp, null);
        viewDialog112.setContentView(dialogView112);
        viewDialog112.setCancelable(false);
        viewDialog112.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewDialog112.show();

        edtotp = (OtpView) dialogView112.findViewById(R.id.otp_view);
        Button btnotpsend = (Button) dialogView112.findViewById(R.id.btnotpsend);
        Button btnotpcancel = (Button) dialogView112.findViewById(R.id.btnotpcancel);

        btnotpsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strotp = edtotp.getText().toString().trim();
                // The code must be exactly 4 characters; "123" or "12345" shows a toast and the
                // dialog stays open.
                if (strotp.length() != 4) {
                    Toast.makeText(MainActivity.this, "Incorrect OTP.", Toast.LENGTH_LONG).show();
                } else {
                    String userName = edtusername.getText().toString().trim();
                    String pass = edtpassword.getText().toString().trim();
                    if (userName.length() <= 0) {
                        Toast.makeText(MainActivity.this, "Invalid Mobile Number.", Toast.LENGTH_SHORT).show();
                    } else if (pass.length() <= 0) {
                        Toast.makeText(MainActivity.this, "Invalid Password.", Toast.LENGTH_SHORT).show();
                    } else {

                        viewDialog112.dismiss();
                        // The name, password and number come from the fields saved by the last
                        // login attempt, and the OTP is added through the same placeholder
                        // substitution.
                        String urllogin = new String(Apputils.OTP_Url);
                        urllogin = urllogin.replaceAll("<usrnm>", URLEncoder.encode(userid));
                        urllogin = urllogin.replaceAll("<pwd>", URLEncoder.encode(password));
                        urllogin = urllogin.replaceAll("<number>", URLEncoder.encode(number)).replaceAll("<otp>", URLEncoder.encode(strotp));
                        final String otpUrl = urllogin;
                        rl.clearAnimation();
                        final ProgressDialog progressDialog;
                        progressDialog = new ProgressDialog(MainActivity.this, R.style.MyTheme);
                        progressDialog.setMessage("Waiting for authentication.");
                        progressDialog.show();
                        // The Handler is a field initializer of this Thread subclass, so it is
                        // built when the thread object is created on the UI thread. It therefore
                        // binds to the main looper, and handleMessage can touch views safely.
                        Thread t2 = new Thread() {
                            private Handler grpmessageHandler2 = new Handler() {
                                @Override
                                public void handleMessage(Message grpmsg2) {
                                    super.handleMessage(grpmsg2);
                                    switch (grpmsg2.what) {
                                        case 2:
                                            progressDialog.dismiss();
                                            String res = grpmsg2.getData().getString("text").trim();
                                            System.out.println("Response = " + res);
                                            // -5 is the default when the reply is not an integer,
                                            // so an empty reply from a failed request lands in the
                                            // final else branch. For example "42" stores managerid
                                            // "42", "-1" shows the credentials toast and "abc"
                                            // shows "Please enter valid information.".
                                            int managerId = -5;
                                            try {
                                                managerId = Integer.parseInt(res.trim());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // On success the stored manager id is written, the
                                            // fields and the shared Apputils lists are cleared,
                                            // and this activity finishes before HomeActivity
                                            // starts, so back from home does not return here.
                                            if (managerId >= 0) {

                                                SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                                SharedPreferences.Editor editor2 = sharedPrefs2.edit();
                                                editor2.putString("managerid", "" + managerId);
                                                editor2.commit();
                                                progressDialog.dismiss();
                                                edtpassword.setText("");
                                                edtusername.setText("");
                                                txtMobile.setText("");
                                                Apputils.selectedReports.clear();
                                                Apputils.alldevicelist.clear();
                                                finish();
                                                Intent inte = new Intent(MainActivity.this, HomeActivity.class);
                                                startActivity(inte);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                            } else if (managerId == -1) {
                                                progressDialog.dismiss();
                                                Toast.makeText(MainActivity.this, "Please enter valid Username/Password.", Toast.LENGTH_SHORT).show();
                                            } else if (managerId == -2) {
                                                progressDialog.dismiss();
                                                Toast.makeText(MainActivity.this, "Right now your Account is Deactivate.", Toast.LENGTH_SHORT).show();

                                            } else {
                                                progressDialog.dismiss();
                                                Toast.makeText(MainActivity.this, "Please enter valid information.", Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                    }

                                }
                            };

                            @Override
                            public void run() {
                                // A message with what = 2 is always sent, even after an exception;
                                // grptext is then still "", which the handler treats as a failed
                                // parse.
                                String grptext = "";
                                Message grpresp = Message.obtain();
                                grpresp.what = 2;
                                try {
                                    grptext = CustomHttpClient.executeHttpGet(otpUrl);
                                    Bundle b = new Bundle();
                                    b.putString("text", grptext);
                                    grpresp.setData(b);
                                } catch (IOException e) {
                                    Bundle b = new Bundle();
                                    b.putString("text", grptext);
                                    grpresp.setData(b);
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    Bundle b = new Bundle();
                                    b.putString("text", grptext);
                                    grpresp.setData(b);
                                    e.printStackTrace();
                                    e.printStackTrace();
                                }
                                grpmessageHandler2.sendMessage(grpresp);
                            }
                        };
                        t2.start();

                    }
                }
            }
        });

        btnotpcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog112.dismiss();
            }
        });
    }

    /**
     * Sends the token only when an id was stored under "regId" in the "ah_firebase" preferences;
     * an AsyncTask error at launch is logged and does not stop the login.
     */
    private void generateToken() {
        SharedPreferences pref = getSharedPreferences("ah_firebase", MODE_PRIVATE);
        regId = pref.getString("regId", "");
        Log.e(TAG, "displayFirebaseRegId  " + regId);
        if (!TextUtils.isEmpty(regId)) {
            try{
                SendNToken sendToken = new SendNToken();
                sendToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (Exception e1){
                Log.e(TAG, "semd E: " +e1);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Background request that registers the stored Firebase id with the server under the current
     * credentials and device id. Its result is only logged.
     */
    private class SendNToken extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            String response = "";
            try {
                // Name and password are read from the text boxes at run time and URL-encoded,
                // while the key and device id go in as they are. replace is literal, so no regex
                // rules apply here.
                response = CustomHttpClient.executeHttpGet(Apputils.FCM_Url.replace("<username>", URLEncoder.encode(edtusername.getText().toString()))
                        .replace("<password>", URLEncoder.encode(edtpassword.getText().toString()))
                        .replace("<key>", regId).replace("<imei>", CommonUtilities.getiIMEI(MainActivity.this)));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "result  " + result);
        }
    }

    /**
     * Shows a progress dialog and runs the login GET on a new thread, then branches on the reply
     * on the UI thread. Both onCreate auto-login and the login button use this method.
     */
    protected void logindwnldrsp(String urllogin) {
        rl.clearAnimation();
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(MainActivity.this, R.style.MyTheme);
        progressDialog.setMessage("Waiting for authentication.");
        progressDialog.show();
        Thread t2 = new Thread() {
            private Handler grpmessageHandler2 = new Handler() {
                @Override
                public void handleMessage(Message grpmsg2) {
                    super.handleMessage(grpmsg2);
                    switch (grpmsg2.what) {
                        case 2:
                            String grpsms = grpmsg2.getData().getString("text").trim();
                            // Html.fromHtml turns a reply wrapped in markup into plain text, and
                            // trim drops the leftover newlines, so a body such as a paragraph
                            // holding "17" still parses as 17.
                            String grpsms2 = Html.fromHtml(grpsms).toString().trim();
                            Log.e(TAG, "Response = " + grpsms2);

                            // An OTP reply is parsed as JSON and its "Status" text is shown before
                            // the OTP dialog opens. If the JSON parse or the "Status" lookup
                            // throws, the exception is swallowed and no dialog opens, although the
                            // progress dialog is already gone.
                            if (grpsms2.contains("OTP Sent")) {
                                progressDialog.dismiss();
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(grpsms2.trim());
                                    Toast.makeText(mActivity, jsonObject.getString("Status"), Toast.LENGTH_SHORT).show();
                                    setOTP();

                                } catch (Exception e) {
                                }
                            } else {
                                // The server answers with the manager id, or a negative error code
                                int managerId = -5;
                                // A non-numeric reply leaves -5, which ends in the final else
                                // branch.
                                try {
                                    managerId = Integer.parseInt(grpsms2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Same success path as the OTP handler: store the manager id,
                                // clear the inputs and Apputils lists, finish, then open
                                // HomeActivity.
                                if (managerId >= 0) {

                                    SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                    SharedPreferences.Editor editor2 = sharedPrefs2.edit();
                                    editor2.putString("managerid", "" + managerId);
                                    editor2.commit();
                                    progressDialog.dismiss();
                                    edtpassword.setText("");
                                    edtusername.setText("");
                                    txtMobile.setText("");
                                    Apputils.selectedReports.clear();
                                    Apputils.alldevicelist.clear();
                                    finish();
                                    Intent inte = new Intent(MainActivity.this, HomeActivity.class);
                                    startActivity(inte);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else if (managerId == -1) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MainActivity.this, "Please enter valid Username/Password.", Toast.LENGTH_SHORT).show();
                                } else if (managerId == -2) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MainActivity.this, "Right now your Account is Deactivate.", Toast.LENGTH_SHORT).show();
                                } else if (managerId == -3) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(MainActivity.this, "Please enter valid information.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                    }
                }
            };

            @Override
            public void run() {
                // Every outcome sends one message: the reply text on success, or "" after
                // IOException or any other exception, which then fails to parse and gives -5.
                String grptext = "";
                Message grpresp = Message.obtain();
                grpresp.what = 2;
                try {
                    grptext = CustomHttpClient.executeHttpGet(urllogin);
                    Bundle b = new Bundle();
                    b.putString("text", grptext);
                    grpresp.setData(b);
                } catch (IOException e) {
                    Log.e(TAG, "IOException  " + e);

                    Bundle b = new Bundle();
                    b.putString("text", grptext);
                    grpresp.setData(b);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, "Exception  " + e);

                    Bundle b = new Bundle();
                    b.putString("text", grptext);
                    grpresp.setData(b);
                    e.printStackTrace();
                    e.printStackTrace();
                }
                grpmessageHandler2.sendMessage(grpresp);
            }
        };
        t2.start();
    }

    /**
     * Used below API 33. The request is made only when at least one of the three permissions is
     * missing and the device runs API 23 or later, where runtime permissions exist.
     */
    private void askRequiredPermissions() {
        if (!PermissionUtils.isGranted(this, PermissionEnum.ACCESS_COARSE_LOCATION) || !PermissionUtils.isGranted(this, PermissionEnum.ACCESS_FINE_LOCATION) || !PermissionUtils.isGranted(this, PermissionEnum.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<PermissionEnum> permissions = new ArrayList<>();
                permissions.add(PermissionEnum.ACCESS_COARSE_LOCATION);
                permissions.add(PermissionEnum.ACCESS_FINE_LOCATION);
                permissions.add(PermissionEnum.READ_PHONE_STATE);
                PermissionManager.with(this)
                        .permissions(permissions)
                        .askagain(true)
                        .askagainCallback(new AskagainCallback() {
                            @Override
                            public void showRequestPermission(final UserResponse response) {
                                showDialog(response);
                            }
                        }).callback(this)
                        .ask();
            }
        }
    }

    /**
     * Same flow as askRequiredPermissions with POST_NOTIFICATIONS added; used on API 33 and later.
     */
    private void askRequiredPermissions2() {
        if (!PermissionUtils.isGranted(this, PermissionEnum.ACCESS_COARSE_LOCATION) || !PermissionUtils.isGranted(this, PermissionEnum.ACCESS_FINE_LOCATION) || !PermissionUtils.isGranted(this, PermissionEnum.POST_NOTIFICATIONS) || !PermissionUtils.isGranted(this, PermissionEnum.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<PermissionEnum> permissions = new ArrayList<>();
                permissions.add(PermissionEnum.ACCESS_COARSE_LOCATION);
                permissions.add(PermissionEnum.ACCESS_FINE_LOCATION);
                permissions.add(PermissionEnum.POST_NOTIFICATIONS);
                permissions.add(PermissionEnum.READ_PHONE_STATE);
                PermissionManager.with(this)
                        .permissions(permissions)
                        .askagain(true)
                        .askagainCallback(new AskagainCallback() {
                            @Override
                            public void showRequestPermission(final UserResponse response) {
                                showDialog(response);
                            }
                        }).callback(this)
                        .ask();
            }
        }
    }

    /**
     * Hands the system's answer to PermissionManager, which made the request through ask().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.handleResult(requestCode, permissions, grantResults);
        if (PermissionUtils.isGranted(this, PermissionEnum.ACCESS_COARSE_LOCATION) && PermissionUtils.isGranted(this, PermissionEnum.ACCESS_FINE_LOCATION)) {
            PermissionUtils.isGranted(mActivity, PermissionEnum.READ_PHONE_STATE);
        }
    }

    /**
     * Explains the need for a permission when PermissionManager asks again. OK tells it to ask
     * once more, while CANCEL passes false and closes the activity.
     */
    private void showDialog(final AskagainCallback.UserResponse response) {
        new AlertDialog.Builder(this)
                .setTitle("Permission needed")
                .setMessage("This app really need this permission to use this application, Please allow this permission?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        response.result(true);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        response.result(false);
                        mActivity.finish();
                    }
                })
                .show();
    }

    /**
     * Replays the login layout animation on each resume. With no active network, the animation is
     * cleared and the NetworkCheck dialog is shown in its place.
     */
    @Override
    protected void onResume() {

        super.onResume();
        Animation hide = AnimationUtils.loadAnimation(this, R.anim.animatio_login);
        rl.setAnimation(hide);
        hide.setFillAfter(true);
        hide.startNow();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            rl.clearAnimation();
            NetworkCheck.onCreateDialog(this);
        }
    }

    /**
     * Finishes the login screen and sends the task to the background instead of returning to an
     * earlier activity.
     */
    @Override
    public void onBackPressed() {
        rl.clearAnimation();
        finish();
        moveTaskToBack(true);
        overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);
    }

    /**
     * Reacts only when permissions were asked for and at least one was denied. Allow re-runs the
     * request that matches this API level, and Exit closes the activity.
     */
    @Override
    public void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied, ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked) {
        boolean isAsked = !permissionsAsked.isEmpty();
        boolean isDenied = !permissionsDenied.isEmpty();
        if (isAsked && isDenied) {
            String message = "You haven't allowed all permission requested by " + getString(R.string.app_name);
            new AlertDialog.Builder(mActivity)
                    .setTitle("Permission Request")
                    .setMessage(message)
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                askRequiredPermissions2();
                            } else {
                                askRequiredPermissions();
                            }
                        }
                    }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mActivity.finish();
                }
            })
                    .show();
        }
    }
}
