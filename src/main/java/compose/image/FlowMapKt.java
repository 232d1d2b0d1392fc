package compose.image;

import kc.q_2;

import vb.l_2;

import wb.r_2;

public abstract class FlowMapKt {
    /**
     * Each call returns a new AlbumInfo over the given flow and convertor.
     */
    public static final q_2 mapFlow(q_2 flow, l_2 convertor) {
        r_2.g(flow, "<this>");
        r_2.g(convertor, "convertor");
        return new AlbumInfo(flow, convertor);
    }
}
