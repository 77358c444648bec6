package com.belsaro.mdc.android.store.dao.callback;

import com.belsaro.mdc.android.store.datamodelext.EntityExt;

/**
 * Receives the entities of a scan one at a time.
 */
public interface ScanEntityCallback {

  /**
   * Parametri di ritorno
   * @param entity   entity
   * @return se true termina l'iterazione
   */
  boolean onEntity(EntityExt entity);

  /**
   * Errori
   */
  void onException(Exception e);
}
