/*
 * A FileInputStream whose close discards any IOException, so callers can close cache files without
 * handling it; both constructors pass the file or descriptor straight through.
 */
package android.taobao.windvane.cache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WVCacheFileInputStream extends FileInputStream {

    public WVCacheFileInputStream(File f) throws FileNotFoundException {
        super(f);
    }

    public WVCacheFileInputStream(FileDescriptor e) {
        super(e);
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
        }
    }

}
