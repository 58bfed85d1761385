// Stand-in for Android-PickerView's wheelview (com.contrarywind.interfaces.IPickerViewData): an option's label.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
