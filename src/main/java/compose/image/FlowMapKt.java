package compose.image;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public abstract class FlowMapKt {
    /**
     * Each call returns a new flow that maps the given flow with convertor (a suspend function).
     */
    public static final Flow mapFlow(Flow flow, Function2 convertor) {
        Intrinsics.checkNotNullParameter(flow, "<this>");
        Intrinsics.checkNotNullParameter(convertor, "convertor");
        return FlowKt.map(flow, convertor);
    }
}
