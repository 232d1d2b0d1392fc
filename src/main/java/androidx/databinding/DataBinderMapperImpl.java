package androidx.databinding;

/** App-generated root mapper that DataBindingUtil loads: merges the app's mapper and its dependencies. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cytano.gallery.DataBinderMapperImpl());
    }
}
