/*
 * Maps the Part bean to a table with an ObjectTableMapper, lets JDBCDataAccessObjectOperator
 * create it on the in-memory HSQLDB with one seed row, and checks save, load and update through a
 * session. The seed part nut is stored by initTables and gets id 1, so the first part saved
 * afterwards gets id 2.
 */
package com.fr.data.dao;

import com.fr.data.core.db.TableName;
import com.fr.data.core.db.LiveDatabases;
import com.fr.data.core.db.tableObject.ColumnSize;
import org.junit.Test;

import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ObjectTableMapperTest {

    public static class Part extends DAOBean {
        private String name;
        private int qty;

        public Part() {
        }

        Part(String name, int qty) {
            this.name = name;
            this.qty = qty;
        }

        /**
         * The hash mixes name and qty; it uses name without a null check, so a Part with a null
         * name cannot be hashed.
         */
        protected int hashCode4Properties() {
            return name.hashCode() + qty;
        }

        protected boolean equals4Properties(Object obj) {
            // equals4Properties also requires equal ids, while equals4NoPersistence compares only
            // name and qty.
            return id == ((Part) obj).id && equals4NoPersistence(obj);
        }

        protected boolean equals4NoPersistence(Object obj) {
            return name.equals(((Part) obj).name) && qty == ((Part) obj).qty;
        }
    }

    @Test
    public void storeAndReadObject() throws Exception {
        ObjectTableMapper mapper = new ObjectTableMapper(Part.class, new TableName("part", "parts in stock"),
                new FieldColumnMapper[]{
                        new FieldColumnMapper("id", Types.BIGINT, "id", new ColumnSize(20), false, true),
                        new FieldColumnMapper("name", Types.VARCHAR, "name", new ColumnSize(50), true, false),
                        new FieldColumnMapper("qty", Types.INTEGER, "qty", new ColumnSize(10), true, false)},
                new String[][]{{"name"}}, new DataInitJob() {
                    public void run(JDBCDataAccessObjectOperator.Session session) throws Exception {
                        session.save(new Part("nut", 7));
                    }
                });
        // Index 2 of LiveDatabases.all() is the in-memory HSQLDB, so no database server is needed.
        JDBCDataAccessObjectOperator operator = new JDBCDataAccessObjectOperator(
                LiveDatabases.all()[2],
                new ObjectTableMapper[]{mapper});
        operator.initTables();

        JDBCDataAccessObjectOperator.Session session = operator.startSession();
        Part bolt = new Part("bolt", 12);
        session.save(bolt);
        session.commit();
        // Saving fills the generated id into the bean itself.
        assertEquals(2, bolt.getId());
        assertEquals(bolt, session.load(Part.class, 2L));
        // A fresh Part has no id set, so this compares the loaded seed row with the nut that the
        // init job saved.
        assertEquals(new Part("nut", 7), session.load(Part.class, 1L));
        // qty is changed on the same bean, so the second save updates row 2 instead of adding a
        // third row, which the null load of id 3 confirms.
        bolt.qty = 20;
        session.save(bolt);
        assertEquals(20, ((Part) session.load(Part.class, 2L)).qty);
        assertNull(session.load(Part.class, 3L));
        session.close();
    }
}
