package com.dorrotor.janet.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class FieldMapperTest {

    public static class Account {
        public int balance;
        public int limit;
    }

    @Test
    public void setsTheJavaFieldThatAWireNameMapsTo() throws Exception {
        FieldMapper mapper = new FieldMapper(Account.class,
                new String[][] {{"Balance", "balance"}, {"Limit", "limit"}, {"Missing", "nothing"}}, false, "Bank.Account");
        Account account = new Account();
        mapper.setFieldByName(account, "Balance", "42");
        mapper.setFieldValue(account, "Limit", Integer.valueOf(900));
        assertEquals(42, account.balance);
        assertEquals(900, account.limit);
        assertEquals("balance", mapper.getDescriptor("Balance").field.getName());
        assertNull(mapper.getDescriptor("Missing"));
    }

    @Test
    public void aSlotBeyondTheEndOfAVectorGrowsIt() throws Exception {
        Vector items = new Vector();
        new ValueSlots(items, 2, 0, "item").setValue("third");
        assertEquals(3, items.size());
        assertEquals("third", items.get(2));
    }
}
