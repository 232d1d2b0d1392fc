/*
 * Declares a decoder that first reports whether it can handle a source under given Options, then
 * decodes it into a Resource of a target size.
 */
package app.options;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder {

    boolean canDecode(Object model, Options options) throws IOException;

    Resource decode(Object src, int width, int height, Options options) throws IOException;
}
