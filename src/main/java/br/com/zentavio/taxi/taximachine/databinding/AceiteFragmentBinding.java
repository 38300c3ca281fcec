/*
 * A data binding class for the aceite_fragment layout: it holds final references to that layout's
 * views with ids and the bound AceiteViewModel. Its static inflate and bind factories hand the
 * layout id and a binding component to ViewDataBinding, which builds the binding. Overloads
 * without a component use DataBindingUtil's default component. Storing a view model is left to a
 * subclass through setViewmodel.
 */
package br.com.zentavio.taxi.taximachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.taxista.ui.aceite.AceiteViewModel;
import br.com.zentavio.taxi.taximachine.util.RecyclerView;

public abstract class AceiteFragmentBinding extends ViewDataBinding {
    @NonNull
    public final Button btnAceitar;

    @NonNull
    public final Button btnRejeitar;

    @NonNull
    public final ConstraintLayout clBottom;

    @NonNull
    public final ConstraintLayout clInfoTop;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ImageView imgEstimativaKm;

    @NonNull
    public final ImageView imgParadas;

    @NonNull
    public final LinearLayout llEstimativaKm;

    @NonNull
    public final LinearLayout llParadas;

    /**
     * Typed as the app's own util.RecyclerView class, not the AndroidX one.
     */
    @NonNull
    public final RecyclerView rvRota;

    @NonNull
    public final TextView txtEstimativaKm;

    @NonNull
    public final TextView txtNovaSolicitacao;

    @NonNull
    public final TextView txtOS;

    @NonNull
    public final TextView txtParadas;

    @NonNull
    public final TextView txtValorGanho;

    @NonNull
    public final View viewSeparador;

    /**
     * Written by a subclass's setViewmodel; getViewmodel returns null until then.
     */
    @Bindable
    protected AceiteViewModel mViewmodel;

    /**
     * Receives views already looked up; _localFieldCount is passed to the base class, which uses
     * it to track observed fields.
     */
    protected AceiteFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnAceitar, Button btnRejeitar, ConstraintLayout clBottom,
        ConstraintLayout clInfoTop, ConstraintLayout constraintLayout, ImageView imgEstimativaKm,
        ImageView imgParadas, LinearLayout llEstimativaKm, LinearLayout llParadas,
        RecyclerView rvRota, TextView txtEstimativaKm, TextView txtNovaSolicitacao, TextView txtOS,
        TextView txtParadas, TextView txtValorGanho, View viewSeparador) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAceitar = btnAceitar;
        this.btnRejeitar = btnRejeitar;
        this.clBottom = clBottom;
        this.clInfoTop = clInfoTop;
        this.constraintLayout = constraintLayout;
        this.imgEstimativaKm = imgEstimativaKm;
        this.imgParadas = imgParadas;
        this.llEstimativaKm = llEstimativaKm;
        this.llParadas = llParadas;
        this.rvRota = rvRota;
        this.txtEstimativaKm = txtEstimativaKm;
        this.txtNovaSolicitacao = txtNovaSolicitacao;
        this.txtOS = txtOS;
        this.txtParadas = txtParadas;
        this.txtValorGanho = txtValorGanho;
        this.viewSeparador = viewSeparador;
    }

    public abstract void setViewmodel(@Nullable AceiteViewModel viewmodel);

    @Nullable
    public AceiteViewModel getViewmodel() {
        return mViewmodel;
    }

    @NonNull
    public static AceiteFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AceiteFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates aceite_fragment through ViewDataBinding's internal helper with the given
        // component.
        return ViewDataBinding.<AceiteFragmentBinding>inflateInternal(inflater, R.layout.aceite_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static AceiteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the layout is inflated detached, so its root's layout_ attributes are not
        // resolved against any container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AceiteFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<AceiteFragmentBinding>inflateInternal(inflater, R.layout.aceite_fragment, null, false, component);
    }

    public static AceiteFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AceiteFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from aceite_fragment; the cast assumes the base binder
        // returns this binding type for that layout id.
        return (AceiteFragmentBinding)bind(component, view, R.layout.aceite_fragment);
    }
}
