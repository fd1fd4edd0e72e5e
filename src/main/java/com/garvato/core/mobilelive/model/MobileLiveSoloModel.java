package com.garvato.core.mobilelive.model;

public class MobileLiveSoloModel {
}
