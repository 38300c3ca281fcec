/*
 * Answers the data-binding runtime's lookups for its one bound layout, aceite_fragment. It gives
 * the binding to create for a root view, the layout id for a root tag, and the name of each
 * variable id.
 */
package androidx.databinding;

import android.view.View;

import br.com.zentavio.taxi.taximachine.BR;
import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.databinding.AceiteFragmentBindingImpl;

/**
 * Created by DataBindingUtil's static initializer; maps the app's bound layouts to their
 * hand-written bindings (no annotation processor here).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.aceite_fragment) {
            return new AceiteFragmentBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Any other tag maps to 0, which means no known layout.
        return "layout/aceite_fragment_0".equals(tag) ? R.layout.aceite_fragment : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids other than the two declared in BR give null.
        return id == BR._all ? "_all" : id == BR.viewmodel ? "viewmodel" : null;
    }
}
