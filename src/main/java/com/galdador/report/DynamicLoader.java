package com.galdador.report;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>Description:
 * 動態執行method.</p>
 * <p><code> public static Object invoke(String className, String methodName, Class[] consArgsType, Object[] consArgsValue, Class[] metArgsType, Object[] metArgsValue)</code>
 * 執行(如無物件產生,類別中待執行方法有可能為static)在className中, 名為methodName, 參數為metArgsType, metArgsValue
 * 的方法.為執行方法之傳回值.</p>
 * <p><code> public static Object invoke(String className)</code>
 *
 * 動態load className類別
 *
 * </p>
 * <p><code> public static Object invoke(String className, Class[] consArgsType, Object[] consArgsValue)</code>
 *
 * 動態load className類別, 並指定constructor型別與值
 *
 * </p>
 * <p><code> public static Object invoke(String className, String methodName, Class[] consArgsType, Object[] consArgsValue)</code>
 *
 * 執行(如無物件產生,類別中待執行方法有可能為static)在className中, 名為methodName
 * 的無參數方法
 *
 * </p>
 * <p><code> public static Object staticInvoke(className, methodName)</code>
 *
 * 執行無產生物件之方法
 *
 * </p>
 * <p><code> public static Object staticInvoke(className, methodName, Class[] metArgsType, Object[] metArgsValue)</code>
 *
 * 執行無產生物件之方法, 並指定method型別與值
 *
 * </p>
 * <p>若目標物件無public constructor (通常以getInstance() 取得 instance)<br/>
 * 1. 使用 <code> public static Object staticInvoke(String className, String methodName)</code><br/>
 * 2. 使用 <code> public static Object staticInvoke(String className, String methodName, Class[] metArgsType, Object[] metArgsValue)</code></p>
 * <p></p> <p>需自行處理<br/>
 * 1. 目標類別不存在<br/>
 * 2. method 不存在和<I>例外錯誤(注意:為invoke到得方法錯誤, 而非invoke過程之錯誤)</I><br/>
 * 3. 傳入型別陣列與型別值陣列長度相同 <br/>
 * 4. 實體方法以靜態方法呼叫 </p>
 * <p></p><p>範例: <br/>
 * <pre>
 * try {
 *   CiClient ciClient = (CiClient) DynamicLoader.staticInvoke("com.galdador.ci.client.CiClient"
 *     , "getInstance"
 *     , new Class[]{java.lang.String.class, boolean.class}
 *     , new Object[]{"ciClient.ini", new Boolean(false)});
 * } catch (Exception e) {
 *   System.out.println(e.toString() );
 * }
 * </pre>
 * </p>
 */
public class DynamicLoader {

  /** class name */
  private static String className = "com.galdador.report.DynamicLoader";
  /**
   * 執行(如無物件產生,類別中待執行方法有可能為static)在className中,
   * 名為methodName, 參數為metArgsType, metArgsValue
   * 的方法
   * @param targetClassName
   * @param methodName
   * @param consArgsType
   * @param consArgsValue
   * @param metArgsType
   * @param metArgsValue
   * @throws Exception
   * @return Object
   */
  public static Object invoke(String targetClassName, String methodName, Class[] consArgsType,
                              Object[] consArgsValue, Class[] metArgsType, Object[] metArgsValue) throws
      Exception {
    // With methodName null the result is a new instance of targetClassName; otherwise it is the
    // method's return value. A null consArgsType means no instance is built and the method is
    // invoked with a null target, so it must be static. A null metArgsType looks up and calls a
    // no-argument method.
    Object ret = null;
    Class classObj;
    Method methodObj;
    Constructor constructObj;
    try {
      //物件Method
      if (methodName != null) {
        //取得belongClass
        classObj = Class.forName(targetClassName);
        //取得belongMethod
        methodObj = classObj.getMethod(methodName, metArgsType);
        //產生Constructor Instance
        if (consArgsType != null) {
          // The method is looked up before construction, so a missing method is reported without
          // running any constructor. getMethod and getConstructor find public members only.
          // consArgsValue must match consArgsType in length and order.
          constructObj = classObj.getConstructor(consArgsType);
          Object constructInstance = constructObj.newInstance(consArgsValue);
          //執行method
          ret = methodObj.invoke(constructInstance, metArgsValue);
        } else {
          //执行method
          ret = methodObj.invoke(null, metArgsValue);
        }
      //類別Method
      } else {
        //取得belongClass
        classObj = Class.forName(targetClassName);
        //產生Constructor Instance
        if (consArgsType != null) {
          ret = classObj.getConstructor(consArgsType).newInstance(consArgsValue);
        } else {
          // Needs an accessible no-argument constructor. Anything that constructor throws
          // propagates unwrapped, unlike getConstructor().newInstance.
          ret = classObj.newInstance();
        }
      }
    } catch (ClassNotFoundException ex) {
      throw new Exception(className +
                          "invoke(String, String, Class[], Object[], Class[], Object[]) 找不到此類別:" +
                          targetClassName);
    } catch (NoSuchMethodException ex) {
      // A missing constructor also lands here, and the message then shows methodName, which is
      // null when only constructing.
      throw new Exception(className +
                          "invoke(String, String, Class[], Object[], Class[], Object[]) 此方法不存在:" +
                          methodName);
    } catch (IllegalAccessException ex) {
      throw new Exception(className +
                          "invoke(String, String, Class[], Object[], Class[], Object[]) 沒有權限調用此方法:\n" +
                          ex.toString());
    } catch (InvocationTargetException ex) {
      // Reports the exception thrown by the invoked method or constructor, not the reflective
      // wrapper.
      throw new Exception(className +
                          "invoke(String, String, Class[], Object[], Class[], Object[]) 調用此方法時發生下列例外:\n" +
                          ex.getTargetException());
    } catch (Exception ex) {
      // The specific catches must stay ahead of this one, since Java rejects a subclass catch
      // after its superclass. Every failure leaves as a plain Exception, so callers can only tell
      // causes apart by message text.
      throw new Exception(className +
                          "invoke(String, String, Class[], Object[], Class[], Object[]) 錯誤:\n" +
                          ex.toString());
    }
    return ret;
  }

  /**
   * 動態load className類別
   *
   * @param targetClassName
   * @return Object
   */
  public static Object invoke(String targetClassName) throws Exception {
    try {
      // Each overload rewraps the inner message, so a failure reads as two nested prefixes. No
      // constructor types are given here, so the class is built with its no-argument constructor.
      return invoke(targetClassName, null, null, null, null, null);
    } catch (Exception ex) {
      throw new Exception(className + "invoke(String) 錯誤:\n" + ex.toString());
    }
  }

  /**
   * 動態load className類別, 並指定constructor型別與值
   *
   * @param targetClassName
   * @param consArgsType
   * @param consArgsValue
   * @return Object
   */
  public static Object invoke(String targetClassName, Class[] consArgsType, Object[] consArgsValue) throws
      Exception {
    try {
      // Constructs targetClassName with the given constructor signature and returns the instance.
      return invoke(targetClassName, null, consArgsType, consArgsValue, null, null);
    } catch (Exception ex) {
      throw new Exception(className + "invoke(String, Class[], Object[]) 錯誤:\n" +
                          ex.toString());
    }
  }

  /**
   * 執行(如無物件產生,類別中待執行方法有可能為static)在className中,
   * 名為methodName的無參數方法
   *
   * @param targetClassName
   * @param methodName
   * @param consArgsType
   * @param consArgsValue
   * @return Object
   */
  public static Object invoke(String targetClassName, String methodName, Class[] consArgsType,
                              Object[] consArgsValue) throws Exception {
    try {
      // Without consArgsType the no-argument method must be static; with it, an instance is built
      // first.
      return invoke(targetClassName, methodName, consArgsType, consArgsValue, null, null);
    } catch (Exception ex) {
      throw new Exception(className +
                          "invoke(String, String, Class[], Object[]) 錯誤:\n" +
                          ex.toString());
    }
  }

  /**
   * 執行無產生物件之方法
   *
   * @param targetClassName
   * @param methodName
   * @return Object
   */
  public static Object staticInvoke(String targetClassName, String methodName) throws Exception {
    try {
      // Suits classes without a public constructor, such as those reached through a static
      // getInstance().
      return invoke(targetClassName, methodName, null, null, null, null);
    } catch (Exception ex) {
      throw new Exception(className + "staticInvoke(String, String) 錯誤:\n" +
                          ex.toString());
    }
  }

  /**
   * 執行無產生物件之方法, 並指定method型別與值
   * @param targetClassName
   * @param methodName
   * @param metArgsType
   * @param metArgsValue
   * @return Object
   * @throws Exception
   */
  public static Object staticInvoke(String targetClassName, String methodName, Class[] metArgsType,
                                    Object[] metArgsValue) throws Exception {
    try {
      // Calls a static method with arguments; metArgsValue must match metArgsType in length and
      // order.
      return invoke(targetClassName, methodName, null, null, metArgsType, metArgsValue);
    } catch (Exception ex) {
      throw new Exception(className +
                          "staticInvoke(String, String, Class[], Object[]) 錯誤:\n" +
                          ex.toString());
    }
  }

}
