/*
 * Callback for item picks, long presses, edits, deletions, keyboard hiding, internal changes and
 * guide selection. Every method is an empty no-op, so a caller subclasses it and overrides only
 * the events it handles.
 */
package com.cysaria.health.common.listeners;

public class OnItemPickerListener {

    public void onPicker(Object entity){

    }

    public void onPicker(int position){

    }

    public void onPicker(Object entity, int position){

    }

    public void onLongPicker(Object entity){

    }

    public void onLongPicker(int position){

    }

    public void onLongPicker(Object entity,int position){

    }

    public void onEditPicker(Object entity,int position){

    }

    public void onItemDeleted(Object entity, int position){

    }

    public void onHideKeyboard(){

    }

    public void onInternalChanged(){

    }

    public void onMedicationGuidePicker(String medicationGuideID){

    }

}
