/*
 * Intercepts a method call, takes a data source key from its arguments, sets it as the thread's
 * routing key in DynamicDataSourceContextHolder for that call, and puts the previous key back
 * afterwards. resolveDataSourceType finds the key, and the per-thread stack holds the key that was
 * active before each nested call. Each invoke that reaches the try pushes one entry, and its
 * finally pops it. This lets an inner call hand the outer call's key back when it returns.
 */
package com.zenronix.dynamic.ds.advice;

import com.zenronix.dynamic.ds.config.DynamicDataSourceContextHolder;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * @description: 根据入参动态切换数据源的切面处理类
 * <p>
 * 通过面向切面编程实现动态数据源切换
 */
public class DynamicDataSourceByPointCutAdvice implements MethodInterceptor {
    private static final Logger log = LoggerFactory.getLogger(DynamicDataSourceByPointCutAdvice.class);
    // 定义为final根据构造方法注入
    private final String dsTypeFieldName;

    /**
     * 存放数据源的栈，实现嵌套多数据源跳转之前数据源的记录
     * Deque作为栈使用，后进先出
     */
    private final ThreadLocal<Deque<String>> dataSourceStack =
            ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * The name is matched against field names with exact equals, so a name that matches no field
     * leaves Long arguments as the only source of a key.
     */
    public DynamicDataSourceByPointCutAdvice(String dsTypeFieldName) {
        this.dsTypeFieldName = dsTypeFieldName;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

        // A reflection failure here propagates before the context or stack is touched.
        String dsType = resolveDataSourceType(invocation);
        // 参数为空，则不添加数据源，默认访问主库
        if (StringUtils.isEmpty(dsType)) {
            log.error("通过入参，无法获取数据源的值,检查是否参数名称不一致？,使用默认数据源...");
            return invocation.proceed();
        }

        // 检查数据源是否存在
        if (!DynamicDataSourceContextHolder.isContainsDataSource(dsType)) {
            log.error("数据源 " + dsType + " 不存在");
            return invocation.proceed();
        }
        String currentDataSource = DynamicDataSourceContextHolder.getDataSourceType();
        // Normalising null to "" lets the equals check below work, and it keeps null off the
        // stack; restoring after a call made with no prior key therefore sets "".
        if (currentDataSource == null) {
            currentDataSource = "";
        }
        Object result = null;
        // 记录退出是否要恢复到之前的数据源，如果数据源并没有发生切换，则不需要恢复
        boolean shouldRestore = false;
        try {
            // 检查是否需要切换数据源
            if (!dsType.equals(currentDataSource)) {
                // 保存当前数据源到栈中
                dataSourceStack.get().push(currentDataSource);
                log.debug("切换数据源：{} -> {}", currentDataSource, dsType);
                DynamicDataSourceContextHolder.setDataSourceType(dsType);
                shouldRestore = true;
            } else {
                // 不需要切换，压入占位值以保持栈的进出对应
                dataSourceStack.get().push("");
            }
            // 执行方法
            result = invocation.proceed();
        } catch (Exception ex) {
            log.error("方法执行异常", ex);
            // 发生异常时清除上下文并重新抛出异常
            // Only the outermost call clears; a nested call keeps the stack, so finally gives the
            // enclosing call its data source back.
            if (dataSourceStack.get().size() == 1) {
                DynamicDataSourceContextHolder.clearDataSourceType();
                // Once the deque is removed, the finally block below gets a fresh empty one and
                // pops nothing.
                dataSourceStack.remove();
            }
            throw ex;
        } finally {
            // 从栈中获取并移除之前的数据源
            Deque<String> stack = dataSourceStack.get();
            if (!stack.isEmpty()) {
                // This pop pairs with the push made in the try block of the same call.
                String originalDataSource = stack.pop();
                if (shouldRestore && originalDataSource != null) {
                    log.debug("恢复数据源：{} -> {}",
                            DynamicDataSourceContextHolder.getDataSourceType(),
                            originalDataSource);
                    DynamicDataSourceContextHolder.setDataSourceType(originalDataSource);
                }
                // 如果栈已空，完全清理
                if (stack.isEmpty()) {
                    dataSourceStack.remove();
                }
            }
        }
        return result;
    }

    private String resolveDataSourceType(MethodInvocation invocation) throws IllegalAccessException {
        Object[] arguments = invocation.getArguments();
        if (arguments == null) {
            return null;
        }
        for (Object arg : arguments) {
            if (arg == null) {
                continue;
            }

            Class<?> parameterType = arg.getClass();
            // 基本数据类型
            if (isSimpleType(parameterType)) {
                // Among simple types only Long counts, so an Integer 3 or a String "3" is skipped
                // and the scan moves to the next argument.
                if (arg instanceof Long) {
                    return String.valueOf(arg);
                }
            } else {
                // 当前类及其父类的字段
                List<Field> fields = getAllField(arg.getClass());
                for (Field f : fields) {
                    // 如果字段为 private 成员变量，需要设置可访问
                    f.setAccessible(true);
                    // The first field with this name and a non-null value wins, and subclass
                    // fields come before superclass fields.
                    if (f.getName().equals(dsTypeFieldName)) {
                        if (f.get(arg) != null) {
                            return String.valueOf(f.get(arg));
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取类及其所有父类中声明的字段
     */
    private static List<Field> getAllField(Class clazz) {
        List<Field> fields = new ArrayList<>();
        // The loop walks up to and including Object, collecting static fields as well.
        while (clazz != null) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        return fields;
    }


    /**
     * 判断是否基础类型
     */
    private static boolean isSimpleType(Class<?> clazz) {
        Set<Class<?>> simpleTypes =
                new HashSet<>(Arrays.asList(Boolean.class, Character.class, Byte.class,
                        Short.class, Integer.class, Long.class, Float.class, Double.class, String.class,
                        BigDecimal.class, BigInteger.class));
        return clazz.isPrimitive() || simpleTypes.contains(clazz);
    }
}
