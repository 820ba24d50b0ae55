/*
 * Selects one of three static functions by kind. Kinds 0 and 1 cast the argument to m_2 and return
 * a ServerPicker key; any other kind casts it to f_2 for Friendly.formatPart.
 */
package dev.alvato.tv.data;

import Q2.f_2;

import x2.m_2;

// One-argument callback; kind selects which lambda body runs.
public final class DataFunctionAdapter implements H2.c_2 {
   public final int kind;

   public DataFunctionAdapter(int i) {
      this.kind = i;
   }

   @Override
   public final Object invoke(Object entityObj) {
      switch (this.kind) {
         case 0:
            return ServerPicker$pick$2.primaryKey((m_2) entityObj);
         case 1:
            return ServerPicker$pick$2.secondaryKey((m_2) entityObj);
         default:
            return Friendly.formatPart((f_2) entityObj);
      }
   }
}
