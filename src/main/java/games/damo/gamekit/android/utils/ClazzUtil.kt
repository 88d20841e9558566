/*
 * Reflection helpers that load classes by name, build instances through their no-argument
 * constructors and call methods on them. Failures are logged and turned into null or false, so
 * callers check the result instead of catching exceptions.
 */
package games.damo.gamekit.android.utils

import games.damo.gamekit.logging.mdebug

class ClazzUtil {

    companion object {
        /**
         * 使用反射 调用方法
         * @param className 类名
         * @param methodName 方法名
         * @param args 参数
         * @param parameterTypes 参数类型
         */
        fun invokeStaticMethod(className: String, methodName: String, args: Array<Any?>, parameterTypes: Array<Class<*>>): Any? {
            try {
                val clazz = Class.forName(className)
                /* 获取声明的无参构造方法 */
                val itemConstructor = clazz.getDeclaredConstructor()
                /* 设置对象可访问：如果想要调
                               * 用该私有类的实例，则必须将权限设为可读写 */
                itemConstructor.isAccessible = true
                /* 创建实例：如果不设置其权限为可访问，则会抛出“非法访问异常” */
                val instance = itemConstructor.newInstance()
                // Despite the name, the method is called on a fresh instance rather than
                // statically, so the class needs a no-argument constructor. parameterTypes must
                // match the declared signature exactly, for example Int::class.java for a Kotlin
                // Int parameter.
                val methodInstance = clazz.getDeclaredMethod(methodName, *parameterTypes)
                methodInstance.isAccessible = true
                // Returns the method's result, or null both on failure and when the method returns
                // nothing.
                return methodInstance.invoke(instance, *args)
            } catch (e: ClassNotFoundException) {
                mdebug("not found class $className")
            } catch (e: NoSuchMethodException) {
                mdebug("not found method $methodName")
            } catch (e: Exception) {
                e.printStackTrace()
                mdebug("invoke static method failed")
            }
            return null
        }

        /**
         * 创建class
         * @param className 类名
         */
        fun invokeClass(className: String): Any? {
            try {
                // Unlike invokeStaticMethod, the constructor is not made accessible, so a private
                // constructor lands in the generic catch and yields null.
                val clazz = Class.forName(className)
                /* 获取声明的无参构造方法 */
                val itemConstructor = clazz.getDeclaredConstructor()
                /* 创建实例 */
                return itemConstructor.newInstance()
            } catch (e: ClassNotFoundException) {
                mdebug("not found class $className")
            } catch (e: Exception) {
                e.printStackTrace()
                mdebug("invoke static method failed")
            }
            return null
        }

        /**
         * 检查class是否存在
         * @param className 类名
         */
        fun checkClazz(className: String): Boolean {
            return try {
                Class.forName(className)
                true
            } catch (e: ClassNotFoundException) {
                // Only ClassNotFoundException maps to false; errors raised while loading or
                // initializing the class propagate.
                false
            }
        }
    }

}
