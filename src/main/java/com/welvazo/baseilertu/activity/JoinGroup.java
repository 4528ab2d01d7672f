/*
 * Lets the user join a group by name. initView reads localized hint and button text from the
 * stored language JSON. The submit button's joinGroup handler checks the name, builds a group-join
 * XML request and runs it in a RequestTask with this activity as listener. onRequestCompleted then
 * parses the XML reply. If the reply has no errorDesc element, the activity ends with result code
 * 1419. If it does, an error alert is shown and the screen stays open. The back button in the top
 * bar ends the activity with RESULT_CANCELED.
 */
package com.welvazo.baseilertu.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.BaseActivity;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.DbHandler;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;
import com.welvazo.baseilertu.entity.Language;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class JoinGroup extends BaseActivity implements AsyncListener {


    /**
     * Holds the last alert shown, so a new alert can be given the old one and onPause can dismiss
     * it.
     */
    AlertDialog mAlertDialog;
    EditText mEditText;
    DbHandler db;
    Button submitButton;
    TextView tvmsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        mEditText = findViewById(R.id.joingroup_txtGroupId);
        submitButton = findViewById(R.id.submitButton);
        tvmsg= findViewById(R.id.join_group_text_view);

        // The handler is built again in getActivityTitle, so this field always holds whichever
        // instance was made last.
        db = new DbHandler(this);
        // Language row 0 holds JSON strings: the group section gives the hint, and the common
        // section gives the button and message text.
        Language langJoinGroup = db.getLanguage(0);
        String common = langJoinGroup.getCommon();
        String group = langJoinGroup.getiGroup();
        try {
            JSONObject json = new JSONObject(group);
            mEditText.setHint(json.getString("lb_group_name"));

            json = new JSONObject(common);
            submitButton.setText(json.getString("btn_join"));
            tvmsg.setText(json.getString("lb_msg_group"));


        } catch (Exception e) {
            Log.d("error title","error"+ e);
        }


    }

    /**
     * The layout binds this as a click handler, which is why it takes a View. Nothing is sent when
     * validate fails.
     */
    public void joinGroup(View vw) {
        if (validate()) {
            // The name is HTML-encoded so characters such as < or & cannot break the XML payload.
            // For example, "A&B" is sent as "A&amp;B".
            String params = "<groupname>" + TextUtils.htmlEncode(mEditText.getText().toString()) + "</groupname>";
            params += "<grouptype>T</grouptype>";

            String request = Utils.generateRequest("shoplomo.group-join", this, preferences, "", params);
            new RequestTask(this, this).execute(Constants.URL_JOIN_GROUP, request);
        }
    }

    @Override
    public void onRequestCompleted(String result) {
        // A null result sends no reply through, and the screen stays as it is. Parse failures are
        // only printed, so the user sees no message.
        if (result != null) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new StringReader(result)));
                if (doc.getElementsByTagName("errorDesc").getLength() > 0) {
                    mAlertDialog = Utils.alertError(this, doc, mAlertDialog);
                } else {
                    Intent data = new Intent();
                    // The caller gets result code 1419 on success, and RESULT_CANCELED only
                    // through the top-left button.
                    setResult(1419, data);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View.OnClickListener getTopLeftListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_joingroup;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected String getActivityTitle() {

        // Falls back to the sign_up string when the common JSON has no title_join_group key.
        db = new DbHandler(this);
        String title = getString(R.string.sign_up);
        Language langJoinGroup = db.getLanguage(0);
        String common = langJoinGroup.getCommon();

        try {
            JSONObject json = new JSONObject(common);
            title = json.getString("title_join_group");


        } catch (Exception e) {
            Log.d("error title","error"+ e);
        }
        return title;
    }

    public boolean validate() {
        // Only an exactly empty field is rejected, so a name of spaces passes and is sent.
        if (mEditText.getText().toString().equals("")) {
            mEditText.requestFocus();

            mAlertDialog = Utils.alert(this, Utils.Alertmsg(JoinGroup.this, "msg_input_name_group"), mAlertDialog);
            return false;
        }
        return true;
    }

}
