/*
 * A registration-flow fragment where the user picks a tag image by camera or gallery, previews it,
 * and hands it to separate crop, brightness, contrast, resize and avatar screens. The working
 * image lives in Registration.prefs as a temp image that camera and gallery results overwrite. The
 * bitmap loaded when the view was created is kept in the static selectedBitmap, so Cancel can
 * write it back. Editing screens receive their bitmap through static fields set just before
 * startActivity, and both Next and Cancel replace this fragment with TagDetailsFragment2.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Constants extends android.support.v4.app.Fragment {
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results; the
     * camera permission request uses 3, kept apart from both.
     */
    public static int cameraRequestCode=1,galleryRequestCode=2;
    /** The app's version, as versionCode in AndroidManifest.xml. */
    public static final int APP_VERSION = 1;
    Button nextButton, cancelButton, avatarButton;
    ImageView cameraImage, galleryImage, previewImage, cropImage, brightnessImage, contrastImage, resizeImage;
    LinearLayout showcaseLayout;
    TagStorage imageHelper;

    ShowcaseHelper showcase;


    /**
     * Static, so the bitmap outlives this fragment instance and other classes can read it; it is
     * set from the temp image each time the view is created.
     */
    public static Bitmap selectedBitmap;


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.firsttimeupdateimage, container, false);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick keeps the current preview and temp
     * image; super is called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Any exception here, such as a null intent or an unreadable URI, leaves the preview
            // as it was and tells the user.
            try {
                if (requestCode == cameraRequestCode) {
                    // The photo is saved before scaling, so the temp image keeps the size the
                    // camera app returned and only the preview uses the 500 resize.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    Registration.prefs.saveTempImage(photo);

                    Bitmap scaledPhoto = BitmapUtils.resizeBitmap(photo, 500);
                    previewImage.setImageBitmap(scaledPhoto);
                }else if (requestCode == galleryRequestCode) {
                    Uri selectedImage = data.getData();
                    // The gallery image is read through the content resolver, passed through
                    // AppUtils.compressBitmap with 900000 before saving, and shown without the 500
                    // resize that camera photos get.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(Registration.appContext.getContentResolver(), selectedImage);
                    bitmap = AppUtils.compressBitmap(bitmap, 900000);
                    Registration.prefs.saveTempImage(bitmap);

                    previewImage.setImageBitmap(bitmap);

                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "Image could not be loaded.", Toast.LENGTH_SHORT).show();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Only request code 3, sent by the camera click handler, is handled. A grant starts nothing,
     * so the camera opens on the user's next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // The request asks for exactly one permission, so index 0 is the CAMERA result. An
                // interrupted request delivers no result, and nothing is shown.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
// if user denys the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since Camera access has not been granted, this app will not be able to take picture from camera.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {


                        }
                    });
                    builder.show();

                }
                return;
            }
        }
    }




    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {



        // Other screens read these static flags; every view creation here clears showPageTwo and
        // sets showPageThree.
        Registration.showPageTwo = false;
        Registration.showPageThree = true;
        // In the logo, indices 0 to 2 are "MY" at normal size in R.color.my and 2 to 5 are "TAG"
        // at 1.66 times size in R.color.tag; end indices are exclusive.
        SpannableString spannableString = new SpannableString("MYTAG");
        spannableString.setSpan(new RelativeSizeSpan(1f), 0, 2, 0);


        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.66f), 2, 5, 0);


        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView logoText = (TextView) view.findViewById(R.id.imgLogo);
        final TextView instructions = (TextView) view.findViewById(R.id.titleupdate);
        ButtonStyler fontHelper = new ButtonStyler(getContext());
        logoText.setText(spannableString);
        // Order matters: the light font sets the view's typeface, setWhiteTextParts stores
        // spannable text, and only then can applyDecorativeFont add its span. "Add image to your "
        // is 18 characters, so 18 to 24 covers "MYTAG" plus the period that follows.
        fontHelper.applyLightFont(instructions);
        fontHelper.setWhiteTextParts(instructions,"Add image to your ","MY","TAG",". This makes it easy to identify your TAG from a list.");
        fontHelper.applyDecorativeFont(instructions, 18, 24);




        nextButton = (Button) view.findViewById(R.id.next);
        fontHelper.applyLightFont(nextButton);

        cancelButton = (Button) view.findViewById(R.id.cancel);
        fontHelper.applyLightFont(cancelButton);




        previewImage = (ImageView) view.findViewById(R.id.imageviewsetimage);
        cameraImage = (ImageView) view.findViewById(R.id.camera);
        galleryImage = (ImageView) view.findViewById(R.id.gallery);
        cropImage = (ImageView) view.findViewById(R.id.crop1);
        contrastImage = (ImageView) view.findViewById(R.id.contrast1);
        brightnessImage = (ImageView) view.findViewById(R.id.brightness1);
        resizeImage = (ImageView) view.findViewById(R.id.resize1);
        imageHelper = new TagStorage(getContext());
        // Captured once here. Cancel writes this value back and the avatar screen receives it,
        // whatever later camera, gallery or edit steps do to the temp image.
        Constants.selectedBitmap=Registration.prefs.getTempImage();


        // Publishes the preview view through Registration so code outside this fragment can reach
        // it.
        Registration.logoView=previewImage;
        previewImage.setImageBitmap(BitmapUtils.resizeBitmap(Constants.selectedBitmap,500));

        showcaseLayout = (LinearLayout) view.findViewById(R.id.firsttimeupdateimageshowcase);

        // The showcase appears only while showIntro is set and then clears it, so it shows once
        // until something sets the flag again.
        if (Registration.showIntro){
            showcase = new ShowcaseHelper(Registration.appContext,Registration.activity);
            showcase.showTarget(showcaseLayout,"Add and update your MyTag Image \n You can perform various operation with \n the Image in this section.");
            Registration.showIntro = false;
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TagDetailsFragment2 tagDetailsFragment2 = new TagDetailsFragment2();
                // Saves the current temp image back to the same store before moving on.
                Registration.prefs.saveTempImage(Registration.prefs.getTempImage());

                android.support.v4.app.FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.your_placeholderregis, tagDetailsFragment2);
                fTransaction.commit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restores the image from view creation through TagStorage, then goes to the same
                // next fragment as Next.
                imageHelper.saveTempImage(selectedBitmap);
                TagDetailsFragment2 tagDetailsFragment2 = new TagDetailsFragment2();
                android.support.v4.app.FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fTransaction.replace(R.id.your_placeholderregis, tagDetailsFragment2);
                fTransaction.commit();
            }
        });



        cameraImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runtime camera permission exists from API 23; below that, the manifest grant
                // applies and the camera starts directly. Without permission, the first tap only
                // asks for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext().checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
                    }else{
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        startActivityForResult(intent, cameraRequestCode);
                    }
                } else { // access automatically granted
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    startActivityForResult(intent, cameraRequestCode);
                }


            }
        });

        galleryImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chooser wraps ACTION_PICK so the user picks an app, and the result comes
                // back under galleryRequestCode.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), galleryRequestCode);            }
        });

        contrastImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target screen reads these static fields, so they must be set before
                // startActivity; contrastMode is true here and false for the brightness button, so
                // one screen serves both.
                FirstTimeBrightnessActivity.contrastMode=true;
                Intent intent=new Intent(Registration.activity,FirstTimeBrightnessActivity.class);
                // Uses the temp image when one is stored and falls back to the bitmap captured at
                // view creation.
                FirstTimeBrightnessActivity.capturedBitmap=  Registration.prefs.getTempImage()==null? Constants.selectedBitmap : Registration.prefs.getTempImage();
                startActivity(intent);

            }
        });


        brightnessImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstTimeBrightnessActivity.contrastMode=false;
                Intent intent=new Intent(Registration.activity,FirstTimeBrightnessActivity.class);
                FirstTimeBrightnessActivity.capturedBitmap=  Registration.prefs.getTempImage()==null? Constants.selectedBitmap : Registration.prefs.getTempImage();
                startActivity(intent);

            }
        });

        resizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(Registration.activity,FirstResizeActivity.class);
                // Unlike crop, brightness and contrast, resize takes the temp image directly with
                // no fallback to selectedBitmap.
                FirstResizeActivity.resizeBitmap=Registration.prefs.getTempImage();
                startActivity(intent);


            }
        });

        cropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Registration.activity,FirstCropingImageActivity.class);
                FirstCropingImageActivity.sourceBitmap= Registration.prefs.getTempImage()==null? Constants.selectedBitmap : Registration.prefs.getTempImage();
                startActivity(intent);




            }
        });

        avatarButton = (Button) view.findViewById(R.id.firsttimeavatar);
        fontHelper.applyLightFont(avatarButton);
        avatarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Intent intent=new Intent(Registration.activity,firstAvatarActivity.class);
                // The avatar screen gets the bitmap from view creation, not the current temp
                // image.
                firstAvatarActivity.selectedBitmap=Constants.selectedBitmap;
                startActivity(intent);


            }
        });
    }

}
