package com.garvato.core.mobilelive.model;

/**
 * Model type 4 (the MShow live): the normal live's flow, whose end leaves the channel; its room
 * shows no lian mai or mic queue entry.
 */
public class MobileLiveSoloModel extends MobileLiveNormalModel {
}
