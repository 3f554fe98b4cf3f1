/*
 * Edits a tag's image and name. A new image can come from the camera (written to a MediaStore URI
 * made before launch), from the gallery, or from the avatar and stock fragments. Camera and
 * gallery images are compressed, stored as TagStorage's temp image and previewed, while the
 * uncompressed bitmap is passed through a static field to CropingImageActivity. The crop,
 * brightness, contrast and resize buttons pass the temp image (or a fallback) to their activities
 * the same way. Update accepts a trimmed name of at least 4 characters and returns to
 * TagSettingsFragment2, and cancel first restores the temp image present when the view was
 * created.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class UpdateImageFragment2 extends android.support.v4.app.Fragment {

    ImageView avatarView;
    ImageView stockView;
    EditText nameInput;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;
    Button updateButton;
    ImageView cameraView;
    LinearLayout galleryView;
    ImageView previewView;
    TagStorage imageStore;
    /**
     * Set just before a camera intent is sent and read when its result arrives, since the photo is
     * written to this URI rather than returned in the intent.
     */
    Uri imageUri;

    FragmentNavigator screenHelper;
    TextView titleView;
    Button cancelButton, cropButton, contrastButton, brightnessButton,  resizeButton;
    ContentValues imageValues;
    /**
     * Snapshot of the temp image taken in onViewCreated; cancel writes it back.
     */
    Bitmap originalBitmap;

    /**
     * Static link to the TagStorage created by the most recent onViewCreated.
     */
    public static TagStorage currentImageStore;

    /**
     * Below API 12 (HONEYCOMB_MR1) getByteCount is unavailable, so the size is bytes per row times
     * rows. A 100×100 ARGB_8888 bitmap has 400 bytes per row, giving 400 × 100 = 40000.
     */
    public int getBitmapSize(Bitmap bm) {
        int size;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            size = bm.getRowBytes() * bm.getHeight();
        } else {
            size = bm.getByteCount();
        }
        return size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.updateimage, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; a cancelled pick or capture leaves the preview and
        // temp image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    // The camera wrote the full-size photo to imageUri. That URI is inserted
                    // before the capture intent is sent.
                    Bitmap originalCapturedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
                    int cameraImageSize = getBitmapSize(originalCapturedBitmap);
                    System.out.print(cameraImageSize);
                    // The camera path passes 900000 to compressBitmap and the gallery path passes
                    // 450000.
                    Bitmap compressedCapturedBitmap = AppUtils.compressBitmap(originalCapturedBitmap, 900000);
                    // The compressed copy becomes the temp image and the preview, while the crop
                    // screen receives the uncompressed original through the static sourceBitmap.
                    imageStore.saveTempImage(compressedCapturedBitmap);
                    previewView.setImageBitmap(compressedCapturedBitmap);
                    // The crop screen starts with startActivity, so no result comes back to
                    // onActivityResult; data moves through static fields.
                    Intent cropingScreen = new Intent(MainActivity.activity, CropingImageActivity.class);
                    CropingImageActivity.sourceBitmap = originalCapturedBitmap;
                    CropingImageActivity.isRetake = false;
                    startActivity(cropingScreen);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 55) {
                // As from the camera button, the photo goes to a new imageUri, where the camera
                // result is read. resolveActivity returns null when no app can take pictures, and
                // then nothing is launched.
                AppUtils.isInForeground = false;
                imageUri = getActivity().getApplicationContext().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                }
            } else if (requestCode == REQUEST_GALLERY) {
                try {
                    // A null result intent throws here, and the catch below drops the error, so
                    // nothing is shown.
                    Uri contentURI = data.getData();

                    Bitmap originalGalleryImage = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), contentURI);
                    Logger.log("Image Size Bef compress", "size : " + getBitmapSize(originalGalleryImage));
                    Bitmap compressedGalleryImage = AppUtils.compressBitmap(originalGalleryImage, 450000);
                    Logger.log("Image Size aft compress", "size : " + getBitmapSize(compressedGalleryImage));

                    imageStore.saveTempImage(compressedGalleryImage);
                    previewView.setImageBitmap(compressedGalleryImage);
                    Intent cropingScreen = new Intent(MainActivity.activity, CropingImageActivity.class);
                    CropingImageActivity.sourceBitmap = originalGalleryImage;
                    CropingImageActivity.isRetake = false;
                    startActivity(cropingScreen);
                }
                catch (Exception e) {
                }
            }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for write access to external storage with code 112; the camera click falls back to this
     * when any exception occurs.
     */
    public void requestStoragePermission() {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), permission, 112);
    }

 @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 112 is only matched, not acted on; other codes, including the camera's 3, reach
        // only super.
        switch (requestCode) {
            case 112:
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Global flags set on each view creation, marking that the image-update screen is active
        // and a tag is not being created.
        AppUtils.isUpdatingImage = true;
        AppUtils.isCreatingTag = false;
        MainActivity.instance.setToolbarIcon("REGISTERTAG", 8);
        screenHelper = new FragmentNavigator(getContext());
        AppUtils.updateScreenShown = true;
        AppUtils.isInForeground = true;

        nameInput = (EditText) view.findViewById(R.id.name);
        // Pre-fills the name from the static TagDetailsFragment.tagName, which the update button
        // also writes.
        nameInput.setText(TagDetailsFragment.tagName);

        updateButton = (Button) view.findViewById(R.id.update);
        avatarView = (ImageView) view.findViewById(R.id.avatar);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser receives the current tag image through a static field before it
                // replaces this fragment.
                AvatarFragment2.selectedBitmap = TagSettingsFragment2.tagImage;
                AvatarFragment2 avatarScreen = new AvatarFragment2();
                android.support.v4.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();

                trans.replace(R.id.your_placeholder, avatarScreen);
                trans.commit();
            }
        });

        stockView = (ImageView) view.findViewById(R.id.stock);

        stockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarFragment.selectedBitmap = TagSettingsFragment2.tagImage;
                AvatarFragment stockScreen = new AvatarFragment();
                android.support.v4.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                trans.replace(R.id.your_placeholder, stockScreen);
                trans.commit();
            }
        });

        cancelButton = (Button) view.findViewById(R.id.cancel);
        cropButton =  (Button) view.findViewById(R.id.crop);
        contrastButton = (Button) view.findViewById(R.id.contrast);
        brightnessButton = (Button) view.findViewById(R.id.brightness);
        resizeButton = (Button) view.findViewById(R.id.resize);


        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrightnessActivity.contrastMode = true;
                Intent brightnessContrastScreen = new Intent(MainActivity.activity, BrightnessActivity.class);
                // Contrast and brightness open the same activity, told apart by contrastMode set
                // before launch. The source is the temp image if one exists, otherwise
                // TagSettingsFragment2.tagImage.
                BrightnessActivity.originalBitmap = imageStore.getTempImage() == null ? TagSettingsFragment2.tagImage : imageStore.getTempImage();
                startActivity(brightnessContrastScreen);
            }
        });

        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrightnessActivity.contrastMode = false;
                Intent brightnessContrastScreen = new Intent(MainActivity.activity, BrightnessActivity.class);
                BrightnessActivity.originalBitmap = imageStore.getTempImage() == null ? TagSettingsFragment2.tagImage : imageStore.getTempImage();
                startActivity(brightnessContrastScreen);
            }
        });

        resizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resizeScreen = new Intent(MainActivity.activity, ResizeActivity.class);
                // Unlike the other editors, resize falls back to
                // CropingImageActivity.croppedBitmap scaled to 100×100 without filtering, not to
                // the tag image.
                ResizeActivity.previewBitmap = imageStore.getTempImage() == null ? Bitmap.createScaledBitmap(CropingImageActivity.croppedBitmap, 100, 100, false) : imageStore.getTempImage();
                startActivity(resizeScreen);
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cropingScreen = new Intent(MainActivity.activity, CropingImageActivity.class);
                // Re-cropping starts from the temp image when present, otherwise from the tag
                // image.
                CropingImageActivity.sourceBitmap = imageStore.getTempImage() == null ? TagSettingsFragment2.tagImage : imageStore.getTempImage();
                startActivity(cropingScreen);
            }
        });

        previewView = (ImageView) view.findViewById(R.id.imageviewsetimage);
        // The preview ImageView is published through MainActivity.statusImage.
        MainActivity.statusImage = previewView;
        // The preview starts as the tag image passed through BitmapUtils.resizeBitmap with 500.
        previewView.setImageBitmap(BitmapUtils.resizeBitmap(TagSettingsFragment2.tagImage, 500));


        cameraView = (ImageView) view.findViewById(R.id.camera);
        galleryView = (LinearLayout) view.findViewById(R.id.gallery);

        // The click listeners above read imageStore only when clicked, which comes after this
        // assignment.
        imageStore = new TagStorage(getContext());
        currentImageStore = imageStore;
        // Taken before any edit on this screen, so cancel undoes camera, gallery and editor
        // changes made to the temp image.
        originalBitmap = imageStore.getTempImage();
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagName = nameInput.getText().toString().trim();

                // The name is trimmed before checking, so "abc  " becomes "abc", whose length of 3
                // is rejected with the field error and a toast.
                if (tagName.length() < 4) {
                    nameInput.setHint("Please Enter Valid Tag Name");
                    nameInput.setError("Please Enter minimum 4 Character Tag Name");
                    Toast.makeText(getContext(), "Please Enter Valid Tag Name .", Toast.LENGTH_SHORT).show();
                }

                else {
                    // The accepted name goes into the static TagDetailsFragment.tagName, from
                    // which this screen refills the field next time.
                    TagDetailsFragment.tagName = tagName;
                    TagSettingsFragment2 tagSettingsScreen = new TagSettingsFragment2();
                    android.support.v4.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    screenHelper.enterTransition(trans);
                    trans.replace(R.id.your_placeholder, tagSettingsScreen);
                    trans.commit();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring the snapshot before leaving means an abandoned edit does not stay in
                // the temp image.
                imageStore.saveTempImage(originalBitmap);
                TagSettingsFragment2 tagSettingsScreen = new TagSettingsFragment2();
                android.support.v4.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                screenHelper.exitTransition(trans);
                trans.replace(R.id.your_placeholder, tagSettingsScreen);
                trans.commit();
            }
        });

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // From API 23 (M) the camera permission is checked at runtime. If it is
                    // missing, it is requested with code 3 and the click ends; nothing resumes
                    // after the grant, so the user must tap again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            String[] cameraPermission = {Manifest.permission.CAMERA};
                            requestPermissions(cameraPermission, 3);
                            return;
                        } else {
                            // A new MediaStore entry is inserted and its URI passed as
                            // EXTRA_OUTPUT, so the camera writes the full-size photo there for
                            // onActivityResult to read.
                            imageValues = new ContentValues();
                            imageValues.put(MediaStore.Images.Media.TITLE, "New Picture");
                            imageValues.put(MediaStore.Images.Media.DESCRIPTION,
                                    "From your Camera");
                            imageUri = getActivity().getApplicationContext().getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            imageValues);
                            Intent cameraIntent = new Intent(
                                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    imageUri);
                            startActivityForResult(cameraIntent,
                                    REQUEST_CAMERA);
                        }
                    } else {
                        // Below API 23 the same capture runs without a runtime permission check.
                        imageValues = new ContentValues();
                        imageValues.put(MediaStore.Images.Media.TITLE, "New Picture");
                        imageValues.put(MediaStore.Images.Media.DESCRIPTION,
                                "From your Camera");
                        imageUri = getActivity().getApplicationContext().getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        imageValues);
                        Intent cameraIntent = new Intent(
                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                imageUri);
                        startActivityForResult(cameraIntent,
                                REQUEST_CAMERA);
                    }
                    // Reached only after a capture intent was sent, not on the early return for a
                    // missing permission.
                    AppUtils.isInForeground = false;
                } catch (Exception e) {
                    // Any failure while creating the URI or launching the camera leads to a
                    // storage permission request.
                    requestStoragePermission();
                }
            }
        });

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection, wrapped in a chooser so the user
                // picks the gallery app.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), REQUEST_GALLERY);
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back
                    // stack, not only this screen.
                    getFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                } else {
                    return false;
                }
            }
        });

        ButtonStyler buttonStyler = new ButtonStyler(getContext());

        titleView = (TextView) view.findViewById(R.id.titleupdate);
        buttonStyler.applyLightFont(titleView);
        // The title is built from separate pieces so setWhiteTextParts can style "MY" and "TAG"
        // apart from the surrounding text.
        buttonStyler.setWhiteTextParts(titleView, "Add image to your ", "MY", "TAG", ". This makes it easy to identify your Tag from a list.");
        buttonStyler.applyDecorativeFont(titleView, 17, 23);
        buttonStyler.applyLightFont(cancelButton);
        buttonStyler.applyLightFont(updateButton);
    }

}
