package androidx.databinding;

/**
 * The app's mapper hub that DataBindingUtil looks up under this name: the data-binding compiler
 * makes it for each app, so no library holds it. It hands every layout to the app's mapper, which
 * adds the base adapters' mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.solvolor.player.DataBinderMapperImpl());
  }
}
