package com.velvilix.videomaster.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.host.Host;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.UserAgreementActivity;
import com.velvilix.videomaster.cropimage.AvatarPathConstants;
import com.velvilix.videomaster.cropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareSettingActivityTest {
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = Host.prepareDevice(null);
    }

    private static Bitmap avatarOf(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_avatar)).getDrawable()).getBitmap();
    }

    /** Picks the file as the system picker would, then runs the crop screen it starts. */
    private static CropImage pickAndCrop(ShareSettingActivity activity, File picked) {
        activity.findViewById(R.id.my_avatar).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return cropper;
    }

    @Test
    public void pickedAvatarIsCroppedSavedAndShown() throws Exception {
        File picked = new File(storage, "photo.png");
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShareSettingActivity activity = Robolectric.buildActivity(ShareSettingActivity.class).setup().get();
        pickAndCrop(activity, picked);
        Bitmap saved = BitmapFactory.decodeFile(StorageUtil.getRootDir() + AvatarPathConstants.AVATAR_FILE);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertEquals(200, avatarOf(activity).getWidth());
        assertEquals(200, avatarOf(Robolectric.buildActivity(ShareSettingActivity.class).setup().get()).getHeight());
    }

    @Test
    public void unreadablePickKeepsTheDefaultAvatar() {
        ShareSettingActivity activity = Robolectric.buildActivity(ShareSettingActivity.class).setup().get();
        Bitmap before = avatarOf(activity);
        CropImage cropper = pickAndCrop(activity, new File(storage, "missing.png"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertTrue(before == avatarOf(activity));
        assertFalse(new File(StorageUtil.getRootDir() + AvatarPathConstants.AVATAR_FILE).exists());
    }

    @Test
    public void deviceNameAndSharingSwitchAreStored() {
        ShareSettingActivity activity = Robolectric.buildActivity(ShareSettingActivity.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.device_name);
        assertEquals("MyDevice", name.getText().toString());

        activity.findViewById(R.id.device_name_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Edit device name", ((TextView) dialog.findViewById(R.id.dlg_title)).getText().toString());
        EditText input = (EditText) dialog.findViewById(R.id.et_first);
        input.setText("Other");
        dialog.findViewById(R.id.dlg_left_btn).performClick();
        assertEquals("MyDevice", name.getText().toString());

        activity.findViewById(R.id.device_name_item).performClick();
        input.setText(" Living room television");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Living room televis", name.getText().toString());
        assertEquals("Living room televis", ((TextView) Robolectric.buildActivity(ShareSettingActivity.class)
                .setup().get().findViewById(R.id.device_name)).getText().toString());

        // the sharing switch stores the agreement flag
        assertFalse(UserAgreementActivity.isAccepted(activity));
        activity.findViewById(R.id.switch_button).performClick();
        assertTrue(UserAgreementActivity.isAccepted(activity));
        activity.findViewById(R.id.switch_button).performClick();
        assertFalse(UserAgreementActivity.isAccepted(activity));
    }
}
