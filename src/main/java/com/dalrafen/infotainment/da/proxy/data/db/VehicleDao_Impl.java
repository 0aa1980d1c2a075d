/*
 * Maps the vehicle table to and from Vehicle objects through Room. It offers insert, update and
 * delete paths, plus read paths that return an observable list, a plain list or a single row
 * looked up by VIN. Every write runs between beginTransaction and endTransaction on the shared
 * __db, and setTransactionSuccessful is reached only when the statement did not throw, so a
 * failure rolls the work back. Entity writes bind fields by position into statements built once in
 * the constructor. The three queries repeat one cursor-to-Vehicle mapping that turns stored
 * integers and text back into Booleans, Dates and Uris through the shared Converters instance.
 */
package com.dalrafen.infotainment.da.proxy.data.db;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrafen.infotainment.da.proxy.data.model.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All fields are final and set once in the constructor, and per-call state lives only in locals
 * and acquired statements. The column order in every SQL string must match both the bind indexes
 * and the Vehicle constructor order used when reading.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VehicleDao_Impl implements VehicleDao {
  // The database that every adapter and shared statement below is bound to; all transactions and
  // queries in this class run on it.
  private final RoomDatabase __db;

  // The insert statement is built once in the constructor, and its bind method fills the fifteen
  // placeholders in column order.
  private final EntityInsertionAdapter<Vehicle> __insertionAdapterOfVehicle;

  // Deletes by the entity's id alone; the other fields of the passed Vehicle play no part.
  private final EntityDeletionOrUpdateAdapter<Vehicle> __deletionAdapterOfVehicle;

  // Rewrites every column of the row whose id matches, the id column included.
  private final EntityDeletionOrUpdateAdapter<Vehicle> __updateAdapterOfVehicle;

  // A reusable statement for emptying the table. It is acquired before use and released afterwards
  // so later calls can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Follows the same acquire and release pattern as __preparedStmtOfDeleteAll, with one id
  // placeholder bound on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Turns Uri and Date fields into stored values on write and back again on read; this single
  // instance is used by all bind and read code here.
  private final Converters __converters = new Converters();

  // Builds every adapter and shared statement up front against the given database; nothing is
  // executed until a DAO method runs.
  public VehicleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVehicle = new EntityInsertionAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a Vehicle whose id is still 0 is never
        // written with key 0, while any other id, for example 7, is inserted as given. OR ABORT
        // makes a conflict, such as a duplicate id, throw and abort this statement.
        return "INSERT OR ABORT INTO `vehicle` (`id`,`model_name`,`model_number`,`model_description`,`vin`,`registration`,`imageSmall`,`imageLarge`,`software_number`,`software_version`,`hardware_number`,`serial_number`,`file_transferred`,`last_connected`,`update_available`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vehicle value) {
        // Placeholder 1 is bound even when the id is 0, leaving the nullif in the SQL to decide.
        // Indexes 2 to 15 follow the column list exactly.
        stmt.bindLong(1, value.getId());
        if (value.getModelName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModelName());
        }
        if (value.getModelNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModelNumber());
        }
        // The getModelYear value goes to model_description, the fourth column; the read code maps
        // that column back into the same constructor slot.
        if (value.getModelYear() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getModelYear());
        }
        if (value.getVin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVin());
        }
        // The getModelVariant value goes to the registration column, the sixth placeholder.
        if (value.getModelVariant() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModelVariant());
        }
        // The Uri passes through the converter first, and a null result is stored as SQL NULL
        // rather than as text.
        final String _tmp = __converters.toString(value.getImageSmall());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // The large image follows the same path as the small one, into placeholder 8.
        final String _tmp_1 = __converters.toString(value.getImageLarge());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getSoftwareNumber() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSoftwareNumber());
        }
        if (value.getSoftwareVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSoftwareVersion());
        }
        if (value.getHardwareNumber() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHardwareNumber());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSerialNumber());
        }
        // A Boolean is stored as 1 or 0, and a null Boolean as NULL, so all three states survive
        // the round trip. For example, false binds 0, not NULL.
        final Integer _tmp_2;
        if (value.getFileTransferred() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getFileTransferred() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_2);
        }
        // The Date is converted to a Long first, and a null result is bound as NULL in placeholder
        // 14.
        final Long _tmp_3 = __converters.fromDate(value.getLastConnected());
        if (_tmp_3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_3);
        }
        // Handled the same way as the file_transferred flag, in placeholder 15.
        final Integer _tmp_4;
        if (value.getUpdateAvailable() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getUpdateAvailable() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_4);
        }
      }
    };
    // Only the single id placeholder is bound, so a Vehicle whose id matches no row deletes
    // nothing.
    this.__deletionAdapterOfVehicle = new EntityDeletionOrUpdateAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `vehicle` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vehicle value) {
        // The int id is widened to long for binding.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfVehicle = new EntityDeletionOrUpdateAdapter<Vehicle>(__db) {
      @Override
      public String createQuery() {
        // WHERE id = ? is the sixteenth placeholder, and the first fifteen follow the same order
        // as the insert. OR ABORT makes a constraint violation throw instead of skipping the row.
        return "UPDATE OR ABORT `vehicle` SET `id` = ?,`model_name` = ?,`model_number` = ?,`model_description` = ?,`vin` = ?,`registration` = ?,`imageSmall` = ?,`imageLarge` = ?,`software_number` = ?,`software_version` = ?,`hardware_number` = ?,`serial_number` = ?,`file_transferred` = ?,`last_connected` = ?,`update_available` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vehicle value) {
        // Placeholders 1 to 15 mirror the insert adapter, so a column change must be made in both
        // adapters and in every read mapping.
        stmt.bindLong(1, value.getId());
        if (value.getModelName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModelName());
        }
        if (value.getModelNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getModelNumber());
        }
        if (value.getModelYear() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getModelYear());
        }
        if (value.getVin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVin());
        }
        if (value.getModelVariant() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModelVariant());
        }
        final String _tmp = __converters.toString(value.getImageSmall());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1 = __converters.toString(value.getImageLarge());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getSoftwareNumber() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSoftwareNumber());
        }
        if (value.getSoftwareVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSoftwareVersion());
        }
        if (value.getHardwareNumber() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHardwareNumber());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSerialNumber());
        }
        final Integer _tmp_2;
        if (value.getFileTransferred() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getFileTransferred() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_2);
        }
        // Uses the same Date conversion as the insert, so a value written by either statement
        // reads back the same way.
        final Long _tmp_3 = __converters.fromDate(value.getLastConnected());
        if (_tmp_3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_3);
        }
        final Integer _tmp_4;
        if (value.getUpdateAvailable() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getUpdateAvailable() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_4);
        }
        // The sixteenth bind selects the row. Because both id bindings take the same value, this
        // statement never changes a row's key.
        stmt.bindLong(16, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row of the table is removed.
        final String _query = "DELETE FROM vehicle";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound by deleteById on each call.
        final String _query = "DELETE FROM vehicle WHERE id =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Vehicle vehicle) {
    // Asks Room to reject this blocking call while a suspending transaction is open on the calling
    // thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert aborts, for example on a duplicate id, the exception skips
      // setTransactionSuccessful, so the finally block ends the transaction without committing.
      __insertionAdapterOfVehicle.insert(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Vehicle> vehicles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction, so if any row aborts, none of the list is kept. An empty
      // list runs no insert but still opens and commits an empty transaction.
      __insertionAdapterOfVehicle.insert(vehicles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Vehicle vehicle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this vehicle's id; a missing row is not an error.
      __deletionAdapterOfVehicle.handle(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Vehicle vehicle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE keyed on the vehicle's id; if no row has that id, nothing changes
      // and no error is raised.
      __updateAdapterOfVehicle.handle(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Vehicle> updateList) {
    // The interface's default body runs inside this one transaction, so everything it writes
    // commits together or, if it throws, rolls back together.
    __db.beginTransaction();
    try {
      // The default body receives this DAO, so it works through this class's own methods.
      VehicleDao.DefaultImpls.updateAll(VehicleDao_Impl.this, updateList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void refreshValues() {
    // Wrapped the same way as updateAll: the interface's default refreshValues runs with this DAO
    // inside one transaction, so its writes are applied together.
    __db.beginTransaction();
    try {
      VehicleDao.DefaultImpls.refreshValues(VehicleDao_Impl.this);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which this method discards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(final int vehicleId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction begins, so the statement already holds it when
    // executed.
    _stmt.bindLong(_argIndex, vehicleId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before release, as in deleteAll, so the statement is handed back only
      // after the transaction has closed.
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Vehicle>> getAll() {
    // Newest first by last_connected. SQLite sorts NULL lowest, so rows with no last_connected
    // come last in this DESC order.
    final String _sql = "SELECT * FROM vehicle ORDER BY last_connected DESC";
    // The statement is created once per getAll call and reused by every re-run of the query below.
    // That is why it is released in finalize rather than after the first run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs the Callable whenever the invalidation tracker reports a change to the
    // vehicle table while the LiveData is observed. The false argument means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"vehicle"}, false, new Callable<List<Vehicle>>() {
      @Override
      public List<Vehicle> call() throws Exception {
        // Each run opens a new cursor on the shared statement and closes it in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, and a missing column throws rather
          // than reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
          final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
          final int _cursorIndexOfModelYear = CursorUtil.getColumnIndexOrThrow(_cursor, "model_description");
          final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
          final int _cursorIndexOfModelVariant = CursorUtil.getColumnIndexOrThrow(_cursor, "registration");
          final int _cursorIndexOfImageSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSmall");
          final int _cursorIndexOfImageLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "imageLarge");
          final int _cursorIndexOfSoftwareNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "software_number");
          final int _cursorIndexOfSoftwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "software_version");
          final int _cursorIndexOfHardwareNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_number");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfFileTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "file_transferred");
          final int _cursorIndexOfLastConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connected");
          final int _cursorIndexOfUpdateAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "update_available");
          // getCount sizes the list up front; an empty table yields an empty list, not null.
          final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Vehicle _item;
            final int _tmpId;
            // id is read as a plain int, so it has no null case, unlike the flag and date columns.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpModelName;
            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            final String _tmpModelNumber;
            _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
            final String _tmpModelYear;
            // The model_description column feeds the ModelYear slot, matching how the adapters
            // write it.
            _tmpModelYear = _cursor.getString(_cursorIndexOfModelYear);
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final String _tmpModelVariant;
            _tmpModelVariant = _cursor.getString(_cursorIndexOfModelVariant);
            final Uri _tmpImageSmall;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfImageSmall);
            // Stored text is turned back into a Uri by the converter; a NULL cell reaches the
            // converter as null.
            _tmpImageSmall = __converters.fromString(_tmp);
            final Uri _tmpImageLarge;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfImageLarge);
            _tmpImageLarge = __converters.fromString(_tmp_1);
            final String _tmpSoftwareNumber;
            _tmpSoftwareNumber = _cursor.getString(_cursorIndexOfSoftwareNumber);
            final String _tmpSoftwareVersion;
            _tmpSoftwareVersion = _cursor.getString(_cursorIndexOfSoftwareVersion);
            final String _tmpHardwareNumber;
            _tmpHardwareNumber = _cursor.getString(_cursorIndexOfHardwareNumber);
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            final Boolean _tmpFileTransferred;
            final Integer _tmp_2;
            // getInt cannot express NULL, so this check keeps an unknown flag null instead of
            // reading it as a number.
            if (_cursor.isNull(_cursorIndexOfFileTransferred)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfFileTransferred);
            }
            if (_tmp_2 == null) {
              _tmpFileTransferred = null;
            } else {
              // Any nonzero value reads as true: 1 or 2 gives true, and 0 gives false.
              _tmpFileTransferred = _tmp_2 != 0;
            }
            final Date _tmpLastConnected;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfLastConnected)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfLastConnected);
            }
            // The converter receives null when last_connected is NULL.
            _tmpLastConnected = __converters.toDate(_tmp_3);
            final Boolean _tmpUpdateAvailable;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdateAvailable)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfUpdateAvailable);
            }
            if (_tmp_4 == null) {
              _tmpUpdateAvailable = null;
            } else {
              _tmpUpdateAvailable = _tmp_4 != 0;
            }
            // The argument order must match the Vehicle constructor, with the model_description
            // value in the ModelYear slot and registration in the ModelVariant slot.
            _item = new Vehicle(_tmpId,_tmpModelName,_tmpModelNumber,_tmpModelYear,_tmpVin,_tmpModelVariant,_tmpImageSmall,_tmpImageLarge,_tmpSoftwareNumber,_tmpSoftwareVersion,_tmpHardwareNumber,_tmpSerialNumber,_tmpFileTransferred,_tmpLastConnected,_tmpUpdateAvailable);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs when the Callable is garbage collected and returns the shared query statement once
        // no LiveData can re-run it.
        _statement.release();
      }
    });
  }

  @Override
  public List<Vehicle> getAllRaw() {
    // Uses the same query and ordering as getAll, but runs once on the calling thread and returns
    // the list directly, with no change tracking.
    final String _sql = "SELECT * FROM vehicle ORDER BY last_connected DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked after the statement is built but before the query runs, so a rejected call never
    // opens a cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
      final int _cursorIndexOfModelYear = CursorUtil.getColumnIndexOrThrow(_cursor, "model_description");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfModelVariant = CursorUtil.getColumnIndexOrThrow(_cursor, "registration");
      final int _cursorIndexOfImageSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSmall");
      final int _cursorIndexOfImageLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "imageLarge");
      final int _cursorIndexOfSoftwareNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "software_number");
      final int _cursorIndexOfSoftwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "software_version");
      final int _cursorIndexOfHardwareNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_number");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfFileTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "file_transferred");
      final int _cursorIndexOfLastConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connected");
      final int _cursorIndexOfUpdateAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "update_available");
      final List<Vehicle> _result = new ArrayList<Vehicle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Vehicle _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpModelName;
        _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        final String _tmpModelNumber;
        _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
        final String _tmpModelYear;
        _tmpModelYear = _cursor.getString(_cursorIndexOfModelYear);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfVin);
        final String _tmpModelVariant;
        _tmpModelVariant = _cursor.getString(_cursorIndexOfModelVariant);
        final Uri _tmpImageSmall;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfImageSmall);
        _tmpImageSmall = __converters.fromString(_tmp);
        final Uri _tmpImageLarge;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImageLarge);
        _tmpImageLarge = __converters.fromString(_tmp_1);
        final String _tmpSoftwareNumber;
        _tmpSoftwareNumber = _cursor.getString(_cursorIndexOfSoftwareNumber);
        final String _tmpSoftwareVersion;
        _tmpSoftwareVersion = _cursor.getString(_cursorIndexOfSoftwareVersion);
        final String _tmpHardwareNumber;
        _tmpHardwareNumber = _cursor.getString(_cursorIndexOfHardwareNumber);
        final String _tmpSerialNumber;
        _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        final Boolean _tmpFileTransferred;
        final Integer _tmp_2;
        // NULL handling matches getAll: a NULL flag stays null, 0 reads as false, and any other
        // value reads as true.
        if (_cursor.isNull(_cursorIndexOfFileTransferred)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfFileTransferred);
        }
        if (_tmp_2 == null) {
          _tmpFileTransferred = null;
        } else {
          _tmpFileTransferred = _tmp_2 != 0;
        }
        final Date _tmpLastConnected;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastConnected)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastConnected);
        }
        _tmpLastConnected = __converters.toDate(_tmp_3);
        final Boolean _tmpUpdateAvailable;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdateAvailable)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfUpdateAvailable);
        }
        if (_tmp_4 == null) {
          _tmpUpdateAvailable = null;
        } else {
          _tmpUpdateAvailable = _tmp_4 != 0;
        }
        _item = new Vehicle(_tmpId,_tmpModelName,_tmpModelNumber,_tmpModelYear,_tmpVin,_tmpModelVariant,_tmpImageSmall,_tmpImageLarge,_tmpSoftwareNumber,_tmpSoftwareVersion,_tmpHardwareNumber,_tmpSerialNumber,_tmpFileTransferred,_tmpLastConnected,_tmpUpdateAvailable);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even when mapping
      // throws, for example from getColumnIndexOrThrow.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Vehicle findByVin(final String vehicleVin) {
    final String _sql = "SELECT * FROM vehicle WHERE vin =?";
    // One bind slot is reserved for the VIN.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null VIN is bound as NULL. Because vin = NULL is never true in SQL, the lookup then finds
    // no row and returns null.
    if (vehicleVin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vehicleVin);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
      final int _cursorIndexOfModelYear = CursorUtil.getColumnIndexOrThrow(_cursor, "model_description");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfModelVariant = CursorUtil.getColumnIndexOrThrow(_cursor, "registration");
      final int _cursorIndexOfImageSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSmall");
      final int _cursorIndexOfImageLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "imageLarge");
      final int _cursorIndexOfSoftwareNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "software_number");
      final int _cursorIndexOfSoftwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "software_version");
      final int _cursorIndexOfHardwareNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_number");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfFileTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "file_transferred");
      final int _cursorIndexOfLastConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connected");
      final int _cursorIndexOfUpdateAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "update_available");
      final Vehicle _result;
      // Only the first row is mapped. With no ORDER BY, which row comes first is not defined when
      // several share a VIN.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpModelName;
        _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        final String _tmpModelNumber;
        _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
        final String _tmpModelYear;
        _tmpModelYear = _cursor.getString(_cursorIndexOfModelYear);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfVin);
        final String _tmpModelVariant;
        _tmpModelVariant = _cursor.getString(_cursorIndexOfModelVariant);
        final Uri _tmpImageSmall;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfImageSmall);
        // The image columns use the same converter path as the list queries.
        _tmpImageSmall = __converters.fromString(_tmp);
        final Uri _tmpImageLarge;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImageLarge);
        _tmpImageLarge = __converters.fromString(_tmp_1);
        final String _tmpSoftwareNumber;
        _tmpSoftwareNumber = _cursor.getString(_cursorIndexOfSoftwareNumber);
        final String _tmpSoftwareVersion;
        _tmpSoftwareVersion = _cursor.getString(_cursorIndexOfSoftwareVersion);
        final String _tmpHardwareNumber;
        _tmpHardwareNumber = _cursor.getString(_cursorIndexOfHardwareNumber);
        final String _tmpSerialNumber;
        _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        final Boolean _tmpFileTransferred;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFileTransferred)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfFileTransferred);
        }
        if (_tmp_2 == null) {
          _tmpFileTransferred = null;
        } else {
          _tmpFileTransferred = _tmp_2 != 0;
        }
        final Date _tmpLastConnected;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastConnected)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastConnected);
        }
        // last_connected is converted exactly as in getAll and getAllRaw.
        _tmpLastConnected = __converters.toDate(_tmp_3);
        final Boolean _tmpUpdateAvailable;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdateAvailable)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfUpdateAvailable);
        }
        if (_tmp_4 == null) {
          _tmpUpdateAvailable = null;
        } else {
          _tmpUpdateAvailable = _tmp_4 != 0;
        }
        _result = new Vehicle(_tmpId,_tmpModelName,_tmpModelNumber,_tmpModelYear,_tmpVin,_tmpModelVariant,_tmpImageSmall,_tmpImageLarge,_tmpSoftwareNumber,_tmpSoftwareVersion,_tmpHardwareNumber,_tmpSerialNumber,_tmpFileTransferred,_tmpLastConnected,_tmpUpdateAvailable);
      } else {
        // An empty result yields null, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      // Both resources are freed whether a row was found, none was found, or mapping threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Called by Room's generated AppDatabase_Impl: this DAO needs no type converter of its own class.
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList is immutable, so callers cannot add to the returned list.
    return Collections.emptyList();
  }
}
