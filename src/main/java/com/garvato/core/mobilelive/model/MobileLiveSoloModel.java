package com.garvato.core.mobilelive.model;

/**
 * Model type 4: a live with no lian mai and no mic queue, stopped by the base model's flow as it
 * is.
 */
public class MobileLiveSoloModel extends MobileLiveBaseModel {
}
