// Stand-in for the data binding runtime, an AAR that no reachable registry serves.
package androidx.databinding

import android.view.View

interface DataBindingComponent

abstract class ViewDataBinding

abstract class DataBinderMapper {
    abstract fun getDataBinder(component: DataBindingComponent?, view: View?, layoutId: Int): ViewDataBinding?
    abstract fun getDataBinder(component: DataBindingComponent?, view: Array<View>?, layoutId: Int): ViewDataBinding?
    abstract fun getLayoutId(tag: String?): Int
    abstract fun convertBrIdToString(localId: Int): String?
    open fun collectDependencies(): List<DataBinderMapper> = emptyList()
}
