/*
 * Intercepts method calls and, before each one proceeds, points the client field of a shared
 * ElasticsearchUtil bean at the client bean picked from the call's arguments. invoke reads the
 * configured field from the arguments and stores the chosen type in the DynamicEsClientHolder
 * thread-local. resetEsUtilClient then locates the util bean, and setDynamicEsClient swaps its
 * client field. The thread-local is cleared after the call, but the swapped client stays in the
 * field until the next intercepted call replaces it.
 */
package com.zenronix.dynamic.es.advice;

import com.zenronix.dynamic.es.holder.DynamicEsClientHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;

/**
 * 使用AOP的方式来控制ElasticsearchUtil组件使用的哪个ES。
 * 并且在使用完用完之后被清除掉。
 */
@Slf4j
public class DynamicEsClientByPointCutAdvice implements MethodInterceptor {

    private static final String CLIENT_UTIL_CLASS = "ElasticsearchUtil";
    private static final String CLIENT_CLASS_NAME = "RestHighLevelClient";

    private ApplicationContext applicationContext;
    private final String esTypeFieldName;
    // Each util bean's own client, read before its first swap; calls without a type get it back.
    private final Map<Object, Object> defaultClients = new IdentityHashMap<>();
    public DynamicEsClientByPointCutAdvice(ApplicationContext applicationContext, String esTypeFieldName) {
        this.applicationContext = applicationContext;
        this.esTypeFieldName = esTypeFieldName;
    }

    // Synchronized: the util is one shared bean, so another thread must not swap its client while
    // a call runs.
    @Override
    public synchronized Object invoke(MethodInvocation invocation) throws Throwable {
        // Every non-null argument is scanned and a later match overwrites an earlier one, so with
        // two arguments both carrying the field, the last argument decides; a null field value
        // becomes the text "null" and is looked up like any other type.
        String esType = "";
        Object[] arguments = invocation.getArguments();
        if (arguments != null) {
            for (Object arg : arguments) {
                if (arg == null) {
                    continue;
                }
                // Inherited fields are included, and setAccessible lets private fields be read.
                List<Field> fields = getAllField(arg.getClass());
                for (Field f : fields) {
                    f.setAccessible(true);
                    String fieldName = f.getName();
                    if (fieldName.equals(this.esTypeFieldName)) {
                        esType = String.valueOf(f.get(arg));
                    }
                }
            }
        }
        if (StringUtils.isEmpty(esType)) {
            log.error("没有通过入参找到对应的ES源，会使用默认ES源");
            // An empty type is stored, so setDynamicEsClient sets the util's own client back.
            DynamicEsClientHolder.setEsClientType(esType);
        } else {
            // An unknown type leaves the holder untouched, so unless a type is already set on this
            // thread, setDynamicEsClient sees none and restores the default client.
            if (!DynamicEsClientHolder.isContainsEsClientType(esType)) {
                log.error("ES客户端 " + esType + " 不存在");
            } else {
                log.debug("使用ES客户端：" + esType);
                DynamicEsClientHolder.setEsClientType(esType);
            }
        }
        // The finally clears the thread-local even when proceed throws, so a pooled thread does
        // not carry this type into its next call.
        try {
            resetEsUtilClient(invocation);
            return invocation.proceed();
        } finally {
            DynamicEsClientHolder.clearEsClientTypeType();
        }
    }

    /**
     * 重置ElasticsearchUtil对象中RestHighLevelClient类型的字段
     *
     * @param invocation -
     */
    private void resetEsUtilClient(MethodInvocation invocation) {
        // Only fields declared directly on the intercepted method's class are searched, not its
        // superclasses; a miss throws BeanCreationException at call time, not at startup.
        Class<?> declaringClass = invocation.getMethod().getDeclaringClass();
        Field typeField = getFieldByTypeName(declaringClass, CLIENT_UTIL_CLASS);
        if (typeField == null) {
            throw new BeanCreationException("创建多esClient切面失败，亲，你是否使用的是" + CLIENT_UTIL_CLASS + "组件？");
        } else {
            Class<?> clazz = typeField.getType();
            // Looking the bean up by type needs exactly one bean of the util's type in the
            // context.
            Object bean = applicationContext.getBean(clazz);
            Field beanField = getFieldByTypeName(clazz, CLIENT_CLASS_NAME);
            if (beanField == null) {
                throw new BeanCreationException("创建多esClient切面失败，亲，你是否使用的是" + CLIENT_CLASS_NAME + "组件？");
            } else {
                setDynamicEsClient(bean, beanField);
                log.debug("client设置完成!!：");
            }
        }
    }

    /**
     * 获取clazz中类型简单名为clazzName的字段
     *
     * @param clazz     -
     * @param clazzName -
     * @return -
     */
    private Field getFieldByTypeName(Class<?> clazz, String clazzName) {
        // Matches on the simple type name only and returns the first such field, so two fields of
        // that type make the choice depend on declaration order.
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType().getSimpleName().equals(clazzName)) {
                return field;
            }
        }
        return null;

    }

    /**
     * 设置动态的esClient
     *
     * @param bean  -
     * @param field
     */
    private void setDynamicEsClient(Object bean, Field field) {
        try {
            Class type = field.getType();
            String clientType = DynamicEsClientHolder.getEsClientTypeType();
            field.setAccessible(true);
            // Keyed by identity and filled only while absent, so the value captured on the first
            // call, before any swap, is kept for later restores.
            defaultClients.putIfAbsent(bean, field.get(bean));
            if (!StringUtils.isEmpty(clientType)) {
                log.debug("本次调用获取的类型：" + clientType);
                // The map is keyed by bean name, so the type must equal the name of a client bean;
                // a name with no bean sets the field to null.
                Map<String, Object> clientMap = applicationContext.getBeansOfType(type);
                field.set(bean, clientMap.get(clientType));
            } else {
                log.error("没有通过入参找到对应的ES客户端，使用默认ES源");
                field.set(bean, defaultClients.get(bean));
            }
        } catch (IllegalAccessException e) {
            // The error is printed and the call goes on with whatever client the field already
            // holds.
            e.printStackTrace();
        }
    }

    /**
     * 获取clazz及其父类的所有字段
     *
     * @param clazz -
     * @return -
     */
    public static List<Field> getAllField(Class clazz) {
        List<Field> allField = new ArrayList<>();
        // Walks up the superclass chain and stops once it reaches Object.
        while (clazz != Object.class) {
            Field[] field = clazz.getDeclaredFields();
            allField.addAll(Arrays.asList(field));
            clazz = clazz.getSuperclass();
        }
        return allField;
    }

}
