/*
 * Lets the signed-in manager change their password. The three fields are checked and compared with
 * the password kept in default shared preferences, and a GET URL is built from the
 * Apputils.changepassword template. The ChangePassword task then sends that request off the UI
 * thread. onClick and the task share state through the fields parameter and newpassword, so the
 * task must only be started after onClick has filled them. A response containing the success
 * phrase replaces the stored password and restarts HomeActivity.
 */
package com.milefen.transtrack.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.util.Apputils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Common class for ChangePassword
 */

public class FragmentChangePassword extends BaseFragment implements View.OnClickListener {

    private SharedPreferences sharedPrefs;
    /**
     * oldsavedpassword is read once in onCreateView. The other three hold the text of the last
     * submit and are read later by the task.
     */
    private String oldsavedpassword, newpassword, confirmpasword, oldpassword;
    private EditText et_newpassword, et_oldpassword, et_confirmpassword;
    private View rootView;
    private Button btn_submit;
    private String TAG = "FragmentChangePassword";
    /**
     * Full request URL with placeholders filled in, written by onClick and read by
     * ChangePassword.doInBackground.
     */
    private String parameter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password, container, false);
        Apputils.pagepos = 32;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Change Password");
        initComponent(rootView);
        addComponent();
        // Kept in a field because onPostExecute writes the new password through this same
        // instance.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        oldsavedpassword = sharedPrefs.getString("password", "");
        return rootView;
    }

    //initialize all component
    private void initComponent(View rootView) {
        et_oldpassword = (EditText) rootView.findViewById(R.id.et_oldpwd);
        et_newpassword = (EditText) rootView.findViewById(R.id.et_newpwd);
        et_confirmpassword = (EditText) rootView.findViewById(R.id.et_confirmpwd);
        btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
    }

    //add all event
    private void addComponent() {
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_submit) {
            oldpassword = et_oldpassword.getText().toString();
            newpassword = et_newpassword.getText().toString();
            confirmpasword = et_confirmpassword.getText().toString();

            // Only the first empty field gets an error per click: with old "abc", new "" and
            // confirm "", only the new-password field is marked.
            if (oldpassword.length() == 0) {

                et_oldpassword.setError("Valid Old Password");
            } else if (newpassword.length() == 0) {
                et_newpassword.setError("Valid New Password");
            } else if (confirmpasword.length() == 0) {
                et_confirmpassword.setError("Valid Confirm Password");
            } else {
                // Both checks run locally before any request, match first, then the old password.
                // With stored "pw1" and typed old "pw2", a toast is shown and nothing is sent.
                if (newpassword.equals(confirmpasword)) {
                    if (oldpassword.equals(oldsavedpassword)) {
                        // Falls back to an empty string when no "managerid" has been stored.
                        String mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");
                        // passwords are URL-encoded so special characters cannot break the query string
                        parameter = Apputils.changepassword.replace("<mid>", mid).replace("<newPwd>", URLEncoder.encode(newpassword)).replace("<oldPwd>", URLEncoder.encode(oldpassword));
                        // Each valid click starts a new task.
                        new ChangePassword().execute();
                    } else {
                        Toast.makeText(getActivity(), "Old password wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Password not match, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //send password to server
    public class ChangePassword extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns the whole body with every line followed by "\n" (a body "OK" gives "OK\n"),
            // or null on an IOException or an empty body.
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String forecastJsonStr = null;
            try {
                URL url = new URL(parameter);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuilder buffer = new StringBuilder();
                if (inputStream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }
                forecastJsonStr = buffer.toString();
            } catch (IOException e) {
                Log.e(TAG, "GetCategoryList :  " + e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "Error closing stream " + e);
                    }
                }
            }
            return forecastJsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // the auto-login and the next change check against the stored password, which is kept
            // even when the screen was left while the request ran; a left screen shows nothing
            if (result != null && result.contains("Your password Reset Successfully")) {
                // commit() writes synchronously before the activity check, so the new password is
                // stored even if the screen was left.
                sharedPrefs.edit().putString("password", newpassword).commit();
            }
            // getActivity() is null once the fragment is detached, so no toast or navigation can
            // be done.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "Server not respond,Please Try Again", Toast.LENGTH_SHORT).show();
            } else if (result.contains("Your password Reset Successfully")) {
                Toast.makeText(getActivity(), " Your password Reset Successfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else {
                // Any other body is shown verbatim as the server's message, trailing newline
                // included.
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
