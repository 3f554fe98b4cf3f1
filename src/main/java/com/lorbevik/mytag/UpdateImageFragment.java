/*
 * The preview starts from TagStorage's temp image, shown through resizeBitmap with 500 and kept
 * unchanged as currentBitmap, which Cancel writes back. onActivityResult loads camera and gallery
 * results, previews a compressed copy, and hands the full bitmap to CropingImageActivity through
 * its static fields. The edit buttons likewise pass the stored temp image, or currentBitmap when
 * none is stored, to their activities. Update needs a trimmed name of at least four characters,
 * stores it in TagDetailsFragment.tagName and returns to TagDetailsFragment. mainImage is also
 * published as MainActivity.statusImage, so other screens can change this preview.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen for choosing or editing the tag image: camera, gallery, stock avatars, and the crop,
 * contrast, brightness and resize editors. Images pass between screens through static fields and
 * the temp image held by TagStorage.
 */
public class UpdateImageFragment extends Fragment {
    Button updateButton;
    ButtonStyler textStyler;
    ImageView avatarImage;
    ImageView stockImage;
    EditText nameEditText;
    FragmentNavigator fragmentNavigator;

    /**
     * These request codes are matched in onActivityResult. The camera permission request uses the
     * literal 3 instead, which is handled in onRequestPermissionsResult.
     */
    public static int CAMERA_REQUEST = 1;
    public static int GALLERY_REQUEST = 2;
    Button cancelButton;
    ImageView cameraImage;
    /**
     * Static, and also stored in MainActivity.statusImage, so code outside this fragment can
     * replace the preview.
     */
    static ImageView mainImage;
    LinearLayout galleryLayout;
    Button cropButton, contrastButton, brightnessButton, resizeButton;
    ContentValues imageValues;
    /**
     * MediaStore entry that the camera writes its photo into. It is set just before the capture
     * intent and read back when the CAMERA_REQUEST result arrives.
     */
    Uri imageUri;
    TagStorage imageRepository;
    /**
     * Temp image as it was when the view was created; Cancel restores it, and the crop, contrast
     * and brightness editors fall back to it.
     */
    Bitmap currentBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.updateimage, container, false);
    }


    /**
     * Returns the byte size of the pixel data. Before API 12, getByteCount does not exist, so row
     * bytes times height gives the same count: for example, 1000 rows of 4000 bytes give
     * 4,000,000.
     */
    public int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
            return bitmap.getRowBytes() * bitmap.getHeight();
        else
            return bitmap.getByteCount();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or gallery leaves the preview unchanged. An
     * exception while loading also leaves the preview as it was and does not open the cropper; the
     * user is told.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == CAMERA_REQUEST) {
                    Bitmap compressedImage = null;
                    // The full-size photo is read back from the MediaStore uri given as
                    // EXTRA_OUTPUT; the result intent's data is not used on this path.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                            imageUri);

                    int size = getBitmapSize(bitmap);
                    System.out.print(size);
                    // The preview gets the scaled copy, and the cropper gets the full-size bitmap.
                    // This path passes 900000 to compressBitmap, twice the gallery path's 450000.
                    compressedImage = AppUtils.compressBitmap(bitmap, 900000);
                    mainImage.setImageBitmap(compressedImage);

                    Intent intent = new Intent(MainActivity.activity, CropingImageActivity.class);
                    // isRetake and sourceBitmap are static and are set before startActivity, so
                    // the cropper can read them when it starts.
                    CropingImageActivity.isRetake = true;
                    CropingImageActivity.sourceBitmap = bitmap;
                    startActivity(intent);
                } else if (requestCode == GALLERY_REQUEST) {
                    // On the gallery path, the picked image's uri comes from the result intent.
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                            selectedImage);
                    Bitmap compressedImage = AppUtils.compressBitmap(bitmap, 450000);
                    mainImage.setImageBitmap(compressedImage);

                    Intent intent = new Intent(MainActivity.activity, CropingImageActivity.class);
                    CropingImageActivity.isRetake = true;
                    CropingImageActivity.sourceBitmap = bitmap;
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "Image could not be loaded.", Toast.LENGTH_SHORT).show();
            }
        }
        // super is called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 3, the camera request made by the camera tap, is handled. A denial shows a
        // notice; a grant does nothing more, so the user must tap the camera again.
        switch (requestCode) {
            case 3: {
                // An empty grantResults, as for an interrupted request, shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since Camera access has not been granted, this app will not be"
                            + " able to take picture from camera.");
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppUtils.imageFlowActive = true;
        textStyler = new ButtonStyler(getContext());
        fragmentNavigator = new FragmentNavigator(getContext());
        AppUtils.imageScreenShown = true;
        updateButton = (Button) view.findViewById(R.id.update);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        stockImage = (ImageView) view.findViewById(R.id.stock);
        nameEditText = (EditText) view.findViewById(R.id.name);
        // The field is filled in from the static name that TagDetailsFragment holds, which Update
        // writes back.
        nameEditText.setText(TagDetailsFragment.tagName);
        avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current image is put into the avatar screen's static selectedBitmap before
                // this fragment is replaced by that screen.
                AvatarFragment2.selectedBitmap = currentBitmap;
                Fragment newFragment = new AvatarFragment2();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.your_placeholder,
                        newFragment);
                transaction.commit();


            }
        });

        stockImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AvatarFragment.selectedBitmap = currentBitmap;
                Fragment newFragment = new AvatarFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.your_placeholder,
                        newFragment
                );
                transaction.commit();


            }
        });
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cropButton = (Button) view.findViewById(R.id.crop);
        contrastButton = (Button) view.findViewById(R.id.contrast);
        brightnessButton = (Button) view.findViewById(R.id.brightness);
        resizeButton = (Button) view.findViewById(R.id.resize);
        contrastButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BrightnessActivity.contrastMode = true;
                Intent intent = new Intent(MainActivity.activity, BrightnessActivity.class);
                // The temp image in storage, which an avatar pick can change, takes priority over
                // currentBitmap from when this view was made; getTempImage is called twice by the
                // ternary.
                BrightnessActivity.originalBitmap = imageRepository.getTempImage() == null ? currentBitmap : imageRepository.getTempImage();
                startActivity(intent);
            }
        });
        brightnessButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BrightnessActivity.contrastMode = false;
                Intent intent = new Intent(MainActivity.activity, BrightnessActivity.class);
                BrightnessActivity.originalBitmap = imageRepository.getTempImage() == null ? currentBitmap : imageRepository.getTempImage();
                startActivity(intent);
            }
        });
        resizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity, ResizeActivity.class);
                ResizeActivity.previewBitmap = imageRepository.getTempImage();
                startActivity(intent);
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity, CropingImageActivity.class);
                CropingImageActivity.sourceBitmap = imageRepository.getTempImage() == null ? currentBitmap : imageRepository.getTempImage();
                startActivity(intent);
            }
        });
        mainImage = (ImageView) view.findViewById(R.id.imageviewsetimage);
        MainActivity.statusImage = mainImage;
        cameraImage = (ImageView) view.findViewById(R.id.camera);
        galleryLayout = (LinearLayout) view.findViewById(R.id.gallery);
        // Created after the click listeners are attached; those read it only when clicked, and by
        // then it is set.
        imageRepository = new TagStorage(getContext());
        currentBitmap = imageRepository.getTempImage();
        mainImage.setImageBitmap(BitmapUtils.resizeBitmap(currentBitmap, 500));

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typedName = nameEditText.getText().toString();
                typedName = typedName.trim();
                // The length is checked after trimming, so "  ab  " counts as 2 and is rejected;
                // four characters is the minimum.
                if (typedName.length() < 4) {
                    nameEditText.setHint("Please Enter Valid Tag Name");
                    nameEditText.setError("Please Enter minimum 4 Character Tag Name");
                    Toast.makeText(getContext(), "Please Enter Valid Tag Name .", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name is stored in the static field before navigating, so the details screen
                // can read it.
                TagDetailsFragment.tagName = typedName;
                Fragment newFragment = new TagDetailsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Update uses enterTransition, while cancel uses exitTransition.
                fragmentNavigator.enterTransition(transaction);
                transaction.replace(R.id.your_placeholder,
                        newFragment);
                transaction.commit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes back the image held when this screen opened, undoing any later change to
                // the temp image, such as a pick in AvatarFragment2.
                imageRepository.saveTempImage(currentBitmap);
                Fragment newFragment = new TagDetailsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentNavigator.exitTransition(transaction);
                transaction.replace(R.id.your_placeholder,
                        newFragment);
                transaction.commit();
            }
        });
        cameraImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // From API 23, camera permission is granted at run time. Without it, this tap only
                // requests the permission, and the photo needs another tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = getContext().checkSelfPermission(Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
                    } else {
                        // An empty MediaStore entry is created and its uri is passed as
                        // EXTRA_OUTPUT, so the camera saves the full-size photo there rather than
                        // returning a thumbnail.
                        imageValues = new ContentValues();
                        imageValues.put(MediaStore.Images.Media.TITLE, "New Picture");
                        imageValues.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                        imageUri = getActivity().getApplicationContext().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                        intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent,
                                CAMERA_REQUEST);
                        AppUtils.cameraRequested = false;

                    }
                } else {
                    // Below API 23 the permission is granted at install time, so capture starts
                    // directly with the same MediaStore setup.
                    imageValues = new ContentValues();
                    imageValues.put(MediaStore.Images.Media.TITLE, "New Picture");
                    imageValues.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getActivity().getApplicationContext().getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                    intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent,
                            CAMERA_REQUEST);
                    AppUtils.cameraRequested = false;
                }
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // A chooser lets the user pick the app; its result comes back under
                // GALLERY_REQUEST.
                startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        GALLERY_REQUEST);
            }
        });
        TextView pageTitle = (TextView) view.findViewById(R.id.titleupdate);
        textStyler.applyLightFont(pageTitle);
        textStyler.setWhiteTextParts(pageTitle, "Add image to your ", "MY", "TAG", ". This makes it easy to identify your Tag from a list.");
        textStyler.applyDecorativeFont(pageTitle,17,23);
        textStyler.applyLightFont(cancelButton);
        textStyler.applyLightFont(updateButton);
    }
}
