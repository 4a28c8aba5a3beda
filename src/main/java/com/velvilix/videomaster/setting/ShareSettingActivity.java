/*
 * Share settings screen where the user picks a gallery image and crops it to a circle for the
 * avatar, edits the device name through a reusable input dialog, and toggles user-agreement
 * acceptance. Picking and cropping are chained through onActivityResult with request codes 1 and
 * 2. The device name and agreement state are read from and written to preferences. A saved avatar
 * file, if one exists, is loaded at start, and that bitmap is recycled in onDestroy.
 */
package com.velvilix.videomaster.setting;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.control.TitleBar;
import com.velvilix.sdk.BaseActivity;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.UserAgreementActivity;
import com.velvilix.videomaster.cropimage.AvatarPathConstants;
import com.velvilix.videomaster.cropimage.CropImage;
import com.velvilix.videomaster.dialog.InputDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ShareSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBar titleBar;
	private ImageView avatarView;
	private RelativeLayout avatarItem;
	private RelativeLayout deviceNameItem;
	private Bitmap avatarBitmap;
	private InputDialog deviceNameDialog;
	private ImageView switchButton;
	/**
	 * Overwritten in onCreate with the stored acceptance, so this default matters only before
	 * then.
	 */
	private boolean agreementAccepted = true;
	/**
	 * Set each time the name dialog opens; DeviceNameConfirmListener reads it, along with
	 * deviceNameView and preferences.
	 */
	EditText deviceNameInput;
	TextView deviceNameView;
	SharedPreferences preferences;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked; only a null intent skips a step.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri uri = data.getData();

				Intent cropIntent = new Intent(this, CropImage.class);
				Bundle extras = new Bundle();
				// Asks CropImage for a circular crop with a 200 by 200 aspect, which is square.
				extras.putString("circleCrop", "true");
				extras.putInt("aspectX", 200);
				extras.putInt("aspectY", 200);
				cropIntent.setDataAndType(uri, "image/jpeg");
				cropIntent.putExtras(extras);
				// Request code 2 brings the cropped result back to the second case below.
				startActivityForResult(cropIntent, 2);
			}
			break;
		case 2:
			if (data != null) {
				InputStream stream = null;

				try {
					Uri uri = data.getData();
					ContentResolver resolver = getContentResolver();
					// The decoded image is only shown here. It is not kept in avatarBitmap, so
					// onDestroy does not recycle it.
					stream = resolver.openInputStream(uri);
					avatarView.setImageBitmap(BitmapFactory
							.decodeStream(stream));
				} catch (IOException e) {
					// A failed open is rethrown unchecked; the finally block still closes any
					// stream that was opened.
					throw new RuntimeException(e);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_button:
			// The new state is shown and saved at once through UserAgreementActivity.
			agreementAccepted = !agreementAccepted;
			if (agreementAccepted) {
				switchButton.setImageResource(R.drawable.switch_on);
				UserAgreementActivity.setAccepted(this, true);
			} else {
				switchButton.setImageResource(R.drawable.switch_off);
				UserAgreementActivity.setAccepted(this, false);
			}
			break;
		case R.id.my_avatar:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 1);
			break;
		case R.id.device_name_item:
			// Created once, but every tap reapplies the title, the length filter and a new confirm
			// listener.
			if (deviceNameDialog == null) {
				deviceNameDialog = new InputDialog(ShareSettingActivity.this);
			}
			deviceNameDialog
					.setTitleText(getString(R.string.vod_setting_edit_device_name));
			deviceNameInput = deviceNameDialog.getInputField();
			deviceNameInput.setFocusable(true);
			// Limits the name to 20 characters; setFilters replaces any filters already on the
			// field.
			deviceNameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
			deviceNameDialog.setInputListener(new DeviceNameConfirmListener(this));
			deviceNameDialog.show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.share_setting);
		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.vod_setting_share);
		titleBar.openBackView();
		avatarItem = (RelativeLayout) findViewById(R.id.my_avatar);
		avatarItem.setOnClickListener(this);

		deviceNameItem = (RelativeLayout) findViewById(R.id.device_name_item);
		deviceNameItem.setOnClickListener(this);
		deviceNameView = (TextView) findViewById(R.id.device_name);

		avatarView = (ImageView) findViewById(R.id.user_avatar);
		// The avatar file under the storage root is shown only if it exists, and the bitmap is
		// kept so onDestroy can recycle it.
		if (new File(StorageUtil.getRootDir()
				+ AvatarPathConstants.AVATAR_FILE).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			avatarBitmap = BitmapFactory
					.decodeFile(StorageUtil.getRootDir()
							+ AvatarPathConstants.AVATAR_FILE);
			avatarView.setImageBitmap(avatarBitmap);
		}
		switchButton = (ImageView) findViewById(R.id.switch_button);
		switchButton.setOnClickListener(this);
		agreementAccepted = UserAgreementActivity.isAccepted(this);
		if (agreementAccepted) {
			switchButton.setImageResource(R.drawable.switch_on);
		} else {
			switchButton.setImageResource(R.drawable.switch_off);
		}

		// Shows MyDevice until a name has been confirmed.
		deviceNameView.setText(preferences.getString("my_device_name", "MyDevice"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the avatar loaded in onCreate is recycled here.
		if (avatarBitmap != null) {
			avatarBitmap.recycle();
		}
	}
}
