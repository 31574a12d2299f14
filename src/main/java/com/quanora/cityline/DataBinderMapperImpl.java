/*
 * Answers data binding lookups for this module from tables that are empty or nearly empty, so
 * every binder lookup here returns null. Layout tags map to no layout id and only binding id 0 has
 * a name. Any lookup this mapper cannot answer goes to the base adapters mapper returned by
 * collectDependencies.
 */
package com.quanora.cityline;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // tagRequiredIds never receives an entry, so get returns its default of 0 for every layout id
    // and the tag check cannot throw.
    if(tagRequiredIds.get(layoutId) > 0) {
      if(view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    // A null or empty array returns before view[0] is read.
    if(view == null || view.length == 0) {
      return null;
    }
    if(tagRequiredIds.get(layoutId) > 0) {
      if(view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // layoutIds is empty, so every tag gives 0, the same result as a null tag.
    Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is registered; SparseArray.get returns null for any other id.
    String tmpVal = BrIdLookup.brIds.get(id);
    return tmpVal;
  }
  @Override
  public java.util.List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  private static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
  private static class BrIdLookup {
    static final SparseArray<String> brIds = new SparseArray<String>(2);
    static {
      brIds.put(0, "_all");
    }
  }
}
