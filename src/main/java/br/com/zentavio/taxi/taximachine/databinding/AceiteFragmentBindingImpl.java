/*
 * Binds the ride acceptance layout to an AceiteViewModel without generated code. The constructor
 * looks up each view by id and hands them to the base binding. setViewmodel and setVariable store
 * the model and mark the binding dirty. executeBindings then copies the ride's earnings, order
 * number, distance estimate and stops into the views once per invalidation. The dirty flag is the
 * only state shared by invalidateAll, hasPendingBindings and executeBindings.
 */
package br.com.zentavio.taxi.taximachine.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import br.com.zentavio.taxi.taximachine.BR;
import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.taxista.ui.aceite.AceiteViewModel;

/**
 * Binding of R.layout.aceite_fragment (hand-written; no annotation processor here).
 */
public class AceiteFragmentBindingImpl extends AceiteFragmentBinding {
    /**
     * Starts true so the first executeBindings fills the views.
     */
    private boolean dirty = true;

    public AceiteFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.btnAceitar), root.findViewById(R.id.btnRejeitar),
                root.findViewById(R.id.clBottom), root.findViewById(R.id.clInfoTop),
                root.findViewById(R.id.constraintLayout), root.findViewById(R.id.imgEstimativaKm),
                root.findViewById(R.id.imgParadas), root.findViewById(R.id.llEstimativaKm),
                root.findViewById(R.id.llParadas), root.findViewById(R.id.rvRota),
                root.findViewById(R.id.txtEstimativaKm), root.findViewById(R.id.txtNovaSolicitacao),
                root.findViewById(R.id.txtOS), root.findViewById(R.id.txtParadas),
                root.findViewById(R.id.txtValorGanho), root.findViewById(R.id.viewSeparador));
        // The root's tag is cleared before setRootTag registers this binding on it.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewmodel(@Nullable AceiteViewModel viewmodel) {
        mViewmodel = viewmodel;
        notifyPropertyChanged(BR.viewmodel);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == BR.viewmodel) {
            setViewmodel((AceiteViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so only setViewmodel or invalidateAll cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        if (!dirty) {
            return;
        }
        // The flag is cleared before the null checks, so a missing model or ride still counts as
        // bound and waits for the next invalidateAll.
        dirty = false;
        // With no model or no ride, the views keep whatever they showed before.
        if (mViewmodel == null || mViewmodel.getCorrida() == null) {
            return;
        }
        txtValorGanho.setText(mViewmodel.getValorGanho());
        txtOS.setText(mViewmodel.getNumeroOS());
        txtEstimativaKm.setText(mViewmodel.getEstimativaKm());
        llEstimativaKm.setVisibility(mViewmodel.isExibirEstimativaKm() ? View.VISIBLE : View.GONE);
        txtParadas.setText(mViewmodel.getParadas());
        llParadas.setVisibility(mViewmodel.isExibirParadas() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
