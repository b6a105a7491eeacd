package app.mivalix;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.FacebookException;

import java.io.File;
import java.io.FileNotFoundException;

import utility.UriUtils;

/**
 * Builds Graph API requests that upload images to the "me/staging_resources" endpoint.
 */
public final class StagingResourceUploader {

    /**
     * Shared instance; the constructor is private, so this is the only one, though both upload
     * methods are static and do not use it.
     */
    public static final StagingResourceUploader instance = new StagingResourceUploader();

    private StagingResourceUploader() {
    }

    /**
     * Creates a GraphRequest to upload an image to the staging resources endpoint.
     *
     * @param accessToken the access token to use for the upload
     * @param imageUri    the file:// or content:// <pre>Uri</pre> of the image to be uploaded
     * @param callback    the callback that will be called once the request is complete
     * @return the upload request
     * @throws FileNotFoundException if the image file cannot be opened
     */
    public static GraphRequest uploadImageUri(AccessToken accessToken, Uri imageUri, GraphRequest.Callback callback) throws FileNotFoundException {
        String filePath = imageUri.getPath();

        if (UriUtils.isFileUri(imageUri) && filePath != null) {
            return uploadImageFile(accessToken, new File(filePath), callback);
        } else if (UriUtils.isContentUri(imageUri)) {
            // Content Uris are passed as they are and read when the request runs. The MIME type is
            // always sent as image/png, whatever the real image format.
            GraphRequest.ParcelableResourceWithMimeType<Uri> resourceWithMimeType = new GraphRequest.ParcelableResourceWithMimeType<>(
                    imageUri, "image/png");
            Bundle parameters = new Bundle(1);
            parameters.putParcelable("file", resourceWithMimeType);
            return new GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback);
        } else {
            throw new FacebookException("The image Uri must be either a file:// or content:// Uri");
        }
    }

    /**
     * Creates a GraphRequest to upload an image file to the staging resources endpoint.
     *
     * @param accessToken the access token to use for the upload
     * @param file        the <pre>file</pre> of the image to be uploaded
     * @param callback    the callback that will be called once the request is complete
     * @return the upload request
     * @throws FileNotFoundException if the file cannot be opened
     */
    public static GraphRequest uploadImageFile(AccessToken accessToken, File file, GraphRequest.Callback callback) throws FileNotFoundException {
        // The file is opened now, so a missing file throws FileNotFoundException here, at build
        // time, rather than when the request runs.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        // Sent as image/png whatever the file's real type.
        GraphRequest.ParcelableResourceWithMimeType<ParcelFileDescriptor> resourceWithMimeType = new GraphRequest.ParcelableResourceWithMimeType<>(
                descriptor, "image/png");

        Bundle parameters = new Bundle(1);
        parameters.putParcelable("file", resourceWithMimeType);
        return new GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback);
    }

}
