package com.belsaro.mdc.android.gui.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * this class offers several useful methods to share content with other apps
 */
public class ShareContentHelper {

    public static final String TAG = "SHARE_CONTENT_HELPER";

    private ShareContentHelper() {

    }

    /**
     * Share a local content using Intent.ACTION_SEND action
     *
     * @param context
     * @param sourceFile
     * @param contentMimeType
     */
    public static void shareFileFromLocal (final Context context, File sourceFile, String contentMimeType){

        // Exceptions from any step below are logged and swallowed, so a failed copy or a missing
        // share target leaves the user with no chooser and no error.
        Logger.d(TAG, "shareFileFromLocal({},{})", sourceFile, contentMimeType);
        try {

            // Create a unique name for the file to share
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
            // The millisecond timestamp keeps each shared copy distinct, so a share still open in
            // another app is not overwritten; two calls in the same millisecond would reuse one
            // name.
            String timeStamp = sdfDate.format(new Date());
            String fileExtension = FileNameUtils.getExtension(sourceFile.getAbsolutePath());
            String fileNameToShare = context.getCacheDir() + "/" + timeStamp + "." + fileExtension;
            // With no extension the name keeps its trailing dot and the extension from the MIME
            // type is appended, e.g. "20240101120000000." plus "pdf"; an unknown MIME type yields
            // null, which becomes the text "null".
            if (fileExtension.length() == 0) {
                fileNameToShare = fileNameToShare + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentMimeType);
            }

            // Copy the file SourceFile in the unique file 'FileNameToShare'
            File fileToShare = new File(fileNameToShare);
            // The source is copied into the cache dir so the FileProvider can serve it; the copies
            // are not deleted here.
            FileUtils.copyFile(sourceFile, fileToShare);

            // Generate Uri
            Uri path = FileProvider.getUriForFile(context, "com.belsaro.mdcx.toyotamaterialhandling.provider", fileToShare);

            // Open chooser
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.setType(contentMimeType);
            // NEW_TASK lets startActivity work when the context is not an Activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser is built with an empty title.
            context.startActivity(Intent.createChooser(shareIntent, ""));

        }catch (Exception e){
            Logger.e(TAG, e, "shareFileFromLocal()");
        }
    }

    /**
     * Share a content with a single attachment using Intent.ACTION_SEND_MULTIPLE action
     *
     * @param context
     * @param subject              for the content
     * @param textValue            value for the content
     * @param attachment           attachment for the content
     * @param contentMimeType      to force content mime type
     */
    public static void shareContentAttachment(Context context, String subject, String textValue, File attachment, String contentMimeType){

        try {
            ArrayList<File> attList = new ArrayList<>();
            attList.add(attachment);

            // The single file is wrapped in a list so both entry points share one path; a null
            // attachment is skipped later, leaving an empty stream list.
            shareContentAttachments(context, subject, textValue, attList, contentMimeType);

        }catch (Exception e){
            Logger.e(TAG, e, "shareContentAttachment()");
        }
    }

    /**
     * Share a content with attachments using Intent.ACTION_SEND_MULTIPLE action
     *
     * @param context
     * @param subject              for the content
     * @param textValue            value for the content
     * @param attachments          attachments for the content
     * @param contentMimeType      to force content mime type
     */
    public static void shareContentAttachments(Context context, String subject, String textValue, List<File> attachments, String contentMimeType) {

        ((MdcBaseActivity) context).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new MdcBaseActivity.RequestPermissionCallback() {
            // Nothing is shared until the permission is granted; a denial silently drops the
            // request.
            @Override
            public void onPermissionGranted(int requestCode) {

                try {

                    //Convert attachments List to Uri
                    ArrayList<Uri> attachmentsUriArrayList = new ArrayList<>();
                    // The flag only records that a list was passed, so an empty or all-null list
                    // still adds the stream extra and read permission.
                    boolean isAttachments = false;
                    if (attachments != null) {
                        isAttachments = true;
                        for (File fileAttachment : attachments) {
                            if (fileAttachment != null) {
                                Uri path = FileProvider.getUriForFile(context, "com.belsaro.mdcx.toyotamaterialhandling.provider", fileAttachment);
                                attachmentsUriArrayList.add(path);
                            }
                        }
                    }


                    // Open chooser
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // The caller's MIME type is set for the whole intent and is not checked
                    // against the attachments.
                    shareIntent.setType(contentMimeType);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // The text is read as HTML, so markup in textValue is rendered and plain '<'
                    // or '&' can be altered.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(textValue));

                    if (isAttachments) {
                        // Read permission lets the receiving app open the FileProvider URIs.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentsUriArrayList);
                    }
                    // No chooser is used and no NEW_TASK flag is set, so the context must be an
                    // Activity, which the cast above already requires.
                    context.startActivity(shareIntent);

                } catch (Exception e) {
                    Logger.e(TAG, e, "shareContentAttachment()");
                }
            }

            @Override
            public void onPermissionDenied(int requestCode) {}
        });
    }
}
