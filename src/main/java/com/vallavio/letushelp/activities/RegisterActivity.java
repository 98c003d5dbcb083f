/*
 * Runs sign-up in one container: it starts with the sign-up form and adds the success screen over
 * it when a fragment asks for SIGN_UP_SUCCESS through onFragmentInteraction. A profile picture
 * takes two results: a result with request code 23 is read as a Matisse pick, copied into a Point8
 * folder on external storage and cropped in place with UCrop, and the crop result is compressed
 * and stored in the static SignUpFragment.profileImagePath for the form to read.
 */
package com.vallavio.letushelp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.vallavio.letushelp.R;
import com.vallavio.letushelp.enums.FragmentEnum;
import com.vallavio.letushelp.fragments.SignUpFragment;
import com.vallavio.letushelp.fragments.SignUpSuccessFragment;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RegisterActivity extends AppCompatActivity implements SignUpFragment.OnFragmentInteractionListener,SignUpSuccessFragment.OnFragmentInteractionListener{
    public FrameLayout flMainContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        flMainContainer = findViewById(R.id.container_layout);
        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(FragmentEnum.SIGN_UP);
        }
    }

    /**
     * Both cases add without a back stack entry, so the success screen lies over the sign-up form
     * and back leaves the activity instead of returning to the form. Any other enum value does
     * nothing.
     */
    public void showFragment(FragmentEnum fragmentEnum){

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (fragmentEnum) {
            case SIGN_UP:
                SignUpFragment signUpFragment = new SignUpFragment();
                ft.add(flMainContainer.getId(), signUpFragment, "SignUp Fragment");
                ft.commit();
                break;


            case SIGN_UP_SUCCESS:
                SignUpSuccessFragment signUpSuccessFragment = new SignUpSuccessFragment();
                ft.add(flMainContainer.getId(), signUpSuccessFragment, "Signup Success Fragment");
                ft.commit();
                break;
        }

    }


    @Override
    public void onFragmentInteraction(FragmentEnum fragmentEnum) {
        showFragment(fragmentEnum);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 ){
            if (resultCode == RESULT_OK) {
                Matisse.obtainResult(data);
                List<String> pathList =  Matisse.obtainPathResult(data);
                // Names the copy after the current time down to the second; save and the path
                // below must build the same name, or the crop gets a file that does not exist.
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fileName = timeFormat.format(new Date());
                save(pathList.get(0),fileName);
                String path =  Environment.getExternalStorageDirectory() +"/Point8/"+ fileName+".png";
                // Unlike the home screen, the picked image is cropped before it is compressed, and
                // the crop overwrites this copy.
                runCropImage(path);

            }
        }else if (requestCode == UCrop.REQUEST_CROP){
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = UCrop.getOutput(data);

                    String imagepath = resultUri.getPath();

                    File actualImage = new File(imagepath);
                    File compressedImageFile = new Compressor(this).setQuality(75).compressToFile(actualImage);

                    // A static field, so the form sees the path whenever it next reads it; nothing
                    // else is notified.
                    SignUpFragment.profileImagePath = compressedImageFile.toString();

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }
    }
    /**
     * Copies the picked file into a Point8 folder on external storage as fileName plus .png, the
     * path onActivityResult rebuilds. Nothing is copied when the folder cannot be written or the
     * source is missing, and errors are only printed, so the caller goes on to crop either way.
     */
    private void save(String path,String fileName) {
        try {
            File sd = new File(Environment.getExternalStorageDirectory(), "Point8");
            if (!sd.exists()) {
                sd.mkdirs();
            }
            if (sd.canWrite()) {
                String copyName = "/" + fileName + ".png";
                File currentFile = new File(path);
                File backupFile = new File(sd, copyName);
                if (currentFile.exists()) {
                    try (FileChannel src = new FileInputStream(currentFile).getChannel();
                         FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        }catch (Exception e){
            System.out.println("Error :"+e.getMessage());
        }
    }
    /**
     * Square crop of at most 250 by 250 pixels, written over the source file. The result returns
     * with UCrop.REQUEST_CROP.
     */
    private void runCropImage(String filePath) {
        UCrop.of(Uri.fromFile(new File(filePath)),
                Uri.fromFile(new File(filePath)))
                .withAspectRatio(8f, 8f)
                .withMaxResultSize(250, 250)
                .start(this);

    }
}
