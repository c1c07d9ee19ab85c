/*
 * Stand-in for the vvplayer library's EncryptedFileDataSourceFactory (co.virendra.smart.vvplayer), a
 * private library no registry serves: a DataSource.Factory of the ExoPlayer stand-in whose sources
 * read a local file through the decrypting cipher, started afresh from the key and IV on each open.
 */
package co.virendra.smart.vvplayer;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFileDataSourceFactory implements DataSource.Factory {

    private final Cipher cipher;
    private final SecretKeySpec secretKeySpec;
    private final IvParameterSpec ivParameterSpec;

    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec secretKeySpec, IvParameterSpec ivParameterSpec,
                                          DefaultBandwidthMeter listener) {
        this.cipher = cipher;
        this.secretKeySpec = secretKeySpec;
        this.ivParameterSpec = ivParameterSpec;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                try {
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
                return new CipherInputStream(new FileInputStream(uri.getPath()), cipher);
            }
        };
    }
}
