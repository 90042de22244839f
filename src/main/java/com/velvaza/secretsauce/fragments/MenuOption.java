/*
 * A menu entry given by its display title and its fragment class.
 */
package com.velvaza.secretsauce.fragments;

public interface MenuOption {

    String getTitle();

    Class getFragmentClass();
}
