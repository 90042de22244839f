package com.brataro.adfairs.expoxxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

  /**
   * Holds the app's custom permission names, each prefixed with the application id.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "pl.adfairs.mtl.videofoto.permission.C2D_MESSAGE";
  }
}
