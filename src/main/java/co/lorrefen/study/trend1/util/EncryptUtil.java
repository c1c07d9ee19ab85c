/*
 * Transforms files using two schemes: a Cipher from CryptoManager wrapped in a CipherOutputStream,
 * and a byte-wise XOR with the constant 10, which undoes itself when applied twice. The do*
 * methods work synchronously on the caller's thread. They write to a scratch file named .temp in
 * the app cache directory and, for in-place results, copy it back over the source. The encrypt and
 * decrypt wrappers run those methods in an AsyncTask and pass the result to
 * EDFinishedListener.onFinished on the main thread. Every path that uses the default target shares
 * the one .temp file, so such runs must not overlap.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.lorrefen.study.trend1.callback.EDFinishedListener;
import co.lorrefen.study.trend1.players.exo.utils.LogUtils;
import co.virendra.smart.vvplayer.manager.CryptoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

public class EncryptUtil {

    /**
     * Buffer size in bytes for the XOR loops and copy, so each read moves at most 2,000,000 bytes.
     */
    private static final int DEFAULT_SIZE = 2000000;
    /**
     * When true, doDecryptByCipher returns the decrypted .temp file and leaves the encrypted
     * source as it was. When false, the plaintext is copied back over the source.
     */
    private boolean isCachedFile = false;

    public EncryptUtil() {
    }

    public EncryptUtil(boolean isCachedFile) {
        this.isCachedFile = isCachedFile;
    }


    /**
     * Encrypts readFile in place via .temp. On any exception the same readFile is returned, so the
     * return value does not show whether encryption happened.
     */
    public File doEncryptByCipher(Context context, File readFile) {
        try {
            FileInputStream inputStream = new FileInputStream(readFile);
            File cacheFile = new File(context.getCacheDir(), ".temp");
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, CryptoManager.getInstance(context).getEncryptCipher());
            byte[] data = new byte[1024 * 1024];

            int len;
            while ((len = inputStream.read(data)) != -1) {
                Log.d(getClass().getCanonicalName(), "Reading from local files...");
                cipherOutputStream.write(data, 0, len);
            }
            // Closing the CipherOutputStream runs the cipher's final step and writes the last
            // block, so it must happen before the copy or the output is cut short.
            cipherOutputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            // Copying back keeps readFile's path. copy truncates the destination first, so
            // ciphertext longer than the plaintext still replaces it exactly.
            copy(cacheFile, readFile);
            cacheFile.delete();
            return readFile;
        } catch (Exception e) {
            e.printStackTrace();
            return readFile;
        }
    }


    /**
     * XORs every byte with 10 into .temp, then copies the result back over readFile. For example,
     * byte 0x41 becomes 0x4B, and 0x4B XOR 10 gives 0x41 again, which is why doDecrypt can reuse
     * the same loop.
     */
    public File doEncrypt(Context context, File readFile) {
        try {
            FileInputStream inputStream = new FileInputStream(readFile);
            File cacheFile = new File(context.getCacheDir(), ".temp");
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            byte[] data = new byte[DEFAULT_SIZE];

            int nRead;
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                // A new array of exactly nRead bytes is filled on each pass, so a short last read
                // of 500 bytes writes only those 500.
                byte[] dataNew = new byte[nRead];
                for (int i = 0; i < nRead; i++) {
                    dataNew[i] = (byte) (data[i] ^ 10);
                }
                fileOutputStream.write(dataNew, 0, nRead);
                // Logs bytes written to .temp so far against the source size after each chunk.
                LogUtils.log("EncryptUtil :: encryption " + new Util().bytesIntoHumanReadable(cacheFile.length()) + "/" + new Util().bytesIntoHumanReadable(readFile.length()));
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            copy(cacheFile, readFile);
            cacheFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned whether or not the transform succeeded.
        return readFile;
    }

    /**
     * Mirrors doEncryptByCipher with the decrypt cipher. It returns null on failure, and on
     * success what it returns depends on isCachedFile.
     */
    public File doDecryptByCipher(Context context, File readFile) {
        try {

            FileInputStream inputStream = new FileInputStream(readFile);
            File cacheFile = new File(context.getCacheDir(), ".temp");
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, CryptoManager.getInstance(context).getDecryptCipher());

            byte[] data = new byte[1024 * 1024];

            int len;
            while ((len = inputStream.read(data)) != -1) {
                Log.d(getClass().getCanonicalName(), "Reading from local files...");
                cipherOutputStream.write(data, 0, len);
            }
            // The cipher must be finalised by this close before the plaintext in .temp is
            // complete.
            cipherOutputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            // In-place mode overwrites the source with plaintext and removes .temp; cached mode
            // hands back .temp itself, which the next operation using .temp will overwrite.
            if (!isCachedFile) {
                copy(cacheFile, readFile);
                cacheFile.delete();
                return readFile;
            } else {
                return cacheFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites dst with src byte for byte, in chunks of DEFAULT_SIZE; the loop ends once read
     * returns 0 or less.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[DEFAULT_SIZE];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }


    /**
     * XOR-decodes readFile into outputFile, or into .temp when outputFile is null, and leaves the
     * source unchanged. The listener receives progress after each chunk and can stop the loop by
     * answering isCanceled true; the partial output is then flushed and returned.
     */
    public File doDecrypt(Context context, File readFile, File outputFile, EDFinishedListener edFinishedListener) {
        long totalSize = readFile.length();
        File cacheFile;
        if (outputFile != null) {
            cacheFile = outputFile;
        } else {
            cacheFile = new File(context.getCacheDir(), ".temp");
        }
        if (cacheFile.exists()) {
            // deleteOnExit only schedules removal when the VM exits, so the existing file is still
            // used here. Opening the FileOutputStream below truncates it.
            cacheFile.deleteOnExit();
        }
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileInputStream input = new FileInputStream(readFile);
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            byte[] data = new byte[DEFAULT_SIZE];

            int nRead;
            while ((nRead = input.read(data, 0, data.length)) != -1) {
                byte[] dataNew = new byte[nRead];
                for (int i = 0; i < nRead; i++) {
                    dataNew[i] = (byte) (data[i] ^ 10);
                }
                fileOutputStream.write(dataNew, 0, nRead);
                if (edFinishedListener != null) {
                    // Reports total source size and bytes written so far; for example, 2000000 of
                    // 5000000 after the first full chunk. When run through decrypt, this call
                    // happens on the background thread.
                    edFinishedListener.onProgress(totalSize, cacheFile.length());
                    if (edFinishedListener.isCanceled()) {
                        break;
                    }
                }
                LogUtils.log("EncryptUtil :: decryption " + new Util().bytesIntoHumanReadable(cacheFile.length()) + "/" + new Util().bytesIntoHumanReadable(totalSize));
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after an exception, so a partial or empty file can reach onFinished.
        return cacheFile;
    }

    /**
     * Runs doEncryptByCipher in the background and passes the file to the listener on the main
     * thread. No task handle is returned, so the caller cannot cancel it.
     */
    public void encryptByCipher(Context context, File readFile, EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: encryption ByCipher start");
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return doEncryptByCipher(context, readFile);
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                LogUtils.log("EncryptUtil :: encryption done");
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }.execute();
    }


    /**
     * XOR variant of encryptByCipher; the listener always receives readFile, because doEncrypt
     * never returns anything else.
     */
    public void encrypt(Context context, File readFile, EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: encryption start");
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return doEncrypt(context, readFile);
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                LogUtils.log("EncryptUtil :: encryption done");
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }.execute();
    }

    /**
     * Decodes into .temp in the cache directory.
     */
    public AsyncTask decrypt(Context context, File encryptedFile, EDFinishedListener edFinishedListener) {

        return decrypt(context, encryptedFile, null, edFinishedListener);
    }

    /**
     * Returns the started task so a caller can cancel it. A cancelled AsyncTask skips
     * onPostExecute, so onFinished is not called, but the copy loop itself stops only when the
     * listener's isCanceled returns true.
     */
    public AsyncTask decrypt(Context context, File encryptedFile, File outputFile, EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: decryption start");
        AsyncTask asyncTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return doDecrypt(context, encryptedFile, outputFile, edFinishedListener);
            }

            @Override
            protected void onPostExecute(File file) {
                LogUtils.log("EncryptUtil :: decryption done");
                super.onPostExecute(file);
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }.execute();
        return asyncTask;
    }

    /**
     * Runs doDecryptByCipher in the background. The listener gets null on failure, or either .temp
     * or the overwritten source, depending on isCachedFile.
     */
    public void decryptByCipher(Context context, File readFile, EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: encryption ByCipher start");
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return doDecryptByCipher(context, readFile);
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                LogUtils.log("EncryptUtil :: encryption done");
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }.execute();
    }


    /**
     * Deletes everything in the app cache directory, including any .temp scratch file, and ignores
     * every exception. The directory itself is removed too, and getCacheDir creates it again on
     * its next call.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDirectory(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. A null listing returns true without deleting path, which covers a plain
     * file. A path that does not exist falls through to delete and returns false. Results of the
     * nested calls are ignored.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return path.delete();
    }
}
