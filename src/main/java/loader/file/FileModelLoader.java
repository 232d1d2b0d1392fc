package loader.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

/**
 * A {@link ResourceDecoder} for file Model.
 */
public class FileModelLoader implements ResourceDecoder<File, File> {
    /**
     * Every file is accepted, because isFileAccepted always returns true.
     */
    @Override
    public boolean handles(File source, Options options) {
        return isFileAccepted(source, options);
    }

    public boolean isFileAccepted(File source, Options options) {
        return true;
    }


    @Override
    public Resource<File> decode(File source, int width, int height,
            Options options) {
        return buildLoadData(source, width, height, options);
    }

    /**
     * Width, height and options are ignored. The resource is just the file wrapped in a
     * FileResource.
     */
    public Resource<File> buildLoadData(File file,
            int width,
            int height,
            Options options) {

        return new FileResource(file);
    }

}
