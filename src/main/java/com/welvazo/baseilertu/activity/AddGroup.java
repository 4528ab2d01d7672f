/*
 * Collects a name and an optional photo and creates a new group on the server. changeImage
 * prepares a temp file and offers camera or gallery. onActivityResult passes either result through
 * cropping into that same temp file, then keeps a resized bitmap. addGroup sends the name and a
 * Base64 PNG of that bitmap. onRequestCompleted saves the returned group locally and closes with
 * RESULT_OK.
 */
package com.welvazo.baseilertu.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvazo.baseilertu.AppConstants;
import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.BaseActivity;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.DbHandler;
import com.welvazo.baseilertu.common.ImageUtils;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddGroup extends BaseActivity implements AsyncListener {

	AlertDialog mAlertDialog;
	DbHandler db;
	ImageView mImageView;
	TextView groupName;
	EditText mEditText;
	Button submitButton;


	/**
	 * Resized cropped photo to upload. It stays null when no photo was picked, and an empty
	 * imageSource is then sent.
	 */
	Bitmap mBitmap;
	/**
	 * Shared scratch file for camera output, gallery copies and crop results. It is set by
	 * changeImage, so onActivityResult depends on that having run first.
	 */
	private File tempFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		mImageView = findViewById(R.id.addgroup_imageViewPhoto);
		mEditText = findViewById(R.id.addgroup_txtGroupId);
		submitButton = findViewById(R.id.addgroup_btnAdd);
		Bitmap defaultImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_take_photo);
		mImageView.setImageDrawable(ImageUtils.getRoundedBitmap(this, defaultImage));

		db = new DbHandler(AddGroup.this);
		String i_group = db.getLanguage(0).getiGroup();
		try {

			JSONObject json = new JSONObject(i_group);
			mEditText.setHint(json.getString("lb_group_name"));
			submitButton.setText(json.getString("bt_add_group"));
		} catch (Exception e) {
			Log.d("error title", "error" + e);

		}
	}

	public void changeImage(View view) {
		// Nothing happens unless the camera permission check passes.
		if (permissions.checkPermissionsCamera()) {
			tempFile = ImageUtils.getTempFile(this);
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, AppConstants.FILE_PROVIDER_AUTHORITY, tempFile);
			} else {
				uri = Uri.fromFile(tempFile);
			}
			ImageUtils.showImageOptions(AddGroup.this, mAlertDialog, uri);
		}
	}

	public void addGroup(View view) {
		if (validate()) {
			String imageStr = "";
			if (mBitmap != null) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect; the bytes are then
					// Base64-encoded into the XML body.
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] b = baos.toByteArray();
					imageStr = Base64.encodeToString(b, Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
					imageStr = "";
				}
			}

			
			// The group name is HTML-encoded for the XML body, and grouptype T is fixed for every
			// group made here.
			String userRequest = "<groupname>" + TextUtils.htmlEncode(mEditText.getText().toString()) + "</groupname>";
			userRequest += "\t\t" + "<image>";
			userRequest += "\t\t\t" + "<imageSource>" + imageStr + "</imageSource>";
			userRequest += "\t\t" + "</image>";
			userRequest += "<grouptype>T</grouptype>";
			String request = Utils.generateRequest("shoplomo.group-add", AddGroup.this, preferences, "", userRequest);
			RequestTask requestTask = new RequestTask(this, this);
			requestTask.execute(Constants.URL_ADD_GROUP_TOUR, request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop step leaves the current photo as it was.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case ImageUtils.REQUEST_CAMERA:
			ImageUtils.cropImage(AddGroup.this, tempFile);
			break;
		case ImageUtils.REQUEST_GALLERY:
			// The picked content is copied into tempFile so the crop step works on the same local
			// file as the camera path.
			try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
				if (inputStream != null) {
					try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
						ImageUtils.copyStream(inputStream, fileOutputStream);
					}

					ImageUtils.cropImage(AddGroup.this, tempFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ImageUtils.REQUEST_CROP:
			// The preview shows the full cropped bitmap, while only the copy returned by
			// resizeImage with 600 and 600 is kept for upload. The temp file is then deleted
			// because the bitmap is already in memory.
			Bitmap bmp = BitmapFactory.decodeFile(tempFile.getPath());
			mImageView.setImageBitmap(bmp);
			mBitmap = ImageUtils.resizeImage(bmp, 600, 600);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			break;
		}
	}

	@Override
	public void onRequestCompleted(String response) {
		if (response != null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;

			try {
				builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(response)));

				NodeList list = doc.getElementsByTagName("errorDesc");
				if (list.getLength() > 0) {
					mAlertDialog = Utils.alertError(AddGroup.this, doc, mAlertDialog);
				} else {
					// Success is recognised only by a V3group element. With neither that nor
					// errorDesc, the screen stays open with no message.
					list = doc.getElementsByTagName("V3group");
					if (list.getLength() > 0) {
						Element node = (Element) list.item(0);

						// Save group
						dataManager.saveGroup(node);

						// RESULT_OK tells the caller a group was created and stored.
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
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
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAlertDialog != null)
			mAlertDialog.dismiss();
	}

	@Override
	protected String getActivityTitle() {
		db = new DbHandler(AddGroup.this);
		String titles = getString(R.string.sign_up);
		String i_common = db.getLanguage(0).getCommon();
		try {

			JSONObject json = new JSONObject(i_common);
			titles = json.getString("title_add_group");

		} catch (Exception e) {
			Log.d("error title", "error" + e);

		}
		return titles;
	}

	public boolean validate() {
		// Only an empty name is rejected; a name made only of spaces passes.
		if (mEditText.getText().toString().equals("")) {
			mEditText.requestFocus();

			String msg = Utils.Alertmsg(AddGroup.this, "msg_input_name_group");
			mAlertDialog = Utils.alert(AddGroup.this, msg, mAlertDialog);
			return false;
		}

		return true;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.act_addgroup;
	}
}
