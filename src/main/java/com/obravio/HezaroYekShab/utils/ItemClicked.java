/*
 * Callback that receives a clicked item's position as an int.
 */
package com.obravio.HezaroYekShab.utils;

public interface ItemClicked {
    void Clicked(int pos);
}
