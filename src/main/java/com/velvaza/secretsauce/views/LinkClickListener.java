/*
 * Callback that receives the URL of a clicked link.
 */
package com.velvaza.secretsauce.views;

public interface LinkClickListener {

    void onClick(String url);
}
