package com.garvato.core.statistic;

public interface IHiidoStatisticCore {
}
