package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by this name. The data binding compiler would
 * generate it; this build has no such compiler, so it is written by hand in the generated shape:
 * it merges the app's hand-written mapper (and, through its dependencies, the base adapters').
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.rennotec.LayoutDataBinderMapper());
  }
}
