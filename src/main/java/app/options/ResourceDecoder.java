package app.options;

import app.engine.FilterViewHolder;

import java.io.IOException;

public interface ResourceDecoder {

    /**
     * Reports whether this decoder accepts the model under these options.
     */
    boolean canDecode(Object model, Options options) throws IOException;

    FilterViewHolder decode(Object src, int width, int height, Options options) throws IOException;
}
