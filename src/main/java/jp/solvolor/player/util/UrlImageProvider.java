/*
 * Loads images from URLs into ImageViews and keeps the decoded bitmaps in a shared in-memory cache
 * keyed by URL. request shows a cached bitmap at once. Otherwise it tags the view with the URL and
 * starts a background task that downloads the bytes, decodes them, caches the bitmap and shows it.
 * The view's tag links the two paths: a task draws only into a view whose tag still equals its own
 * URL, so a view re-requested for another URL keeps the newer image. The callback fires only when
 * a bitmap reaches the view.
 */
package jp.solvolor.Player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import androidx.collection.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public final class UrlImageProvider {

    /**
     * Counted in entries, because the cache does not override sizeOf, so up to 100 bitmaps are
     * kept whatever their pixel size.
     */
    private static final int CACHE_SIZE = 100;

    private static final LruCache<String, Bitmap> mCache = new LruCache<>( CACHE_SIZE );

    public interface Callback {

        public void onImageProvided();
    }

    public static void request( final ImageView imgView, final String imgUrl ){
        UrlImageProvider.request( imgView, imgUrl, null );
    }

    public static void request( final ImageView imgView, final String imgUrl, final Callback callback ){

        // Null or empty input does nothing, and the callback is not called.
        if( imgView == null || imgUrl == null || "".equals( imgUrl ) ){
            return;
        }

        final Bitmap cache = mCache.get( imgUrl );

        if( cache != null ){
            // cached
            imgView.setTag( imgUrl );
            imgView.setImageBitmap( cache );

            if( callback != null ){
                callback.onImageProvided();
            }
        }
        else{
            // load on other thread
            imgView.setTag( imgUrl );
            new BitmapLoadTask( imgView, imgUrl, callback ).execute();
        }
    }

    private static final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Held weakly so a pending download does not keep a closed screen's view alive; if the
         * view has been collected, nothing is drawn.
         */
        private final WeakReference<ImageView> mReference;

        private final String mImageUrl;
        private final Callback mCallback;

        BitmapLoadTask( final ImageView imgView, final String imgUrl, final Callback callback ){
            mReference = new WeakReference<ImageView>( imgView );

            mImageUrl = imgUrl;
            mCallback = callback;
        }

        @Override
        protected Bitmap doInBackground( final String... params ){

            byte[] data = null;

            InputStream is = null;

            try{
                final URL url = new URL( mImageUrl );

                // Only a stream result is read; any other content type, or a bad URL or failed
                // read, leaves data null and the task yields null.
                final Object content = url.getContent();

                if( content instanceof InputStream ){
                    is = ( InputStream ) content;

                    data = readAllBytes( is );
                }
            }
            catch( final MalformedURLException e ){
                e.printStackTrace();
            }
            catch( final IOException e ){
                e.printStackTrace();
            }
            finally{
                if( is != null ){
                    try{
                        is.close();
                    }
                    catch( final IOException e ){}
                }
            }

            // decodeByteArray also returns null for bytes that are not an image, which
            // onPostExecute treats the same as a failed download.
            return data != null ? BitmapFactory.decodeByteArray( data, 0, data.length ) : null;
        }

        @Override
        protected void onPostExecute( final Bitmap bitmap ){

            if( bitmap != null ){
                // cache
                if( mCache.get( mImageUrl ) == null ){
                    mCache.put( mImageUrl, bitmap );
                }
                // show only if the view still waits for this URL
                if( mReference != null ){
                    final ImageView imgView = mReference.get();

                    if( imgView != null && imgView.getTag().equals( mImageUrl ) ){
                        imgView.setImageBitmap( bitmap );

                        if( mCallback != null ){
                            mCallback.onImageProvided();
                        }
                    }
                }
            }
        }

        private static byte[] readAllBytes( final InputStream is ) throws IOException{

            final ByteArrayOutputStream os = new ByteArrayOutputStream();

            final byte[] buf = new byte[1024];
            int len = 0;

            while( true ){
                len = is.read( buf );

                if( len < 0 )
                    break;

                os.write( buf, 0, len );
            }

            return os.toByteArray();
        }
    }
}
